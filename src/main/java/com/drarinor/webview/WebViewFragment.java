/*
 * Shows a CxWebView inside a fragment. newInstance packs the URL, the exit flag and an optional
 * PageConfig into the arguments, and onCreate reads them back. onViewCreated finds the view,
 * applies the config and lifecycle listener, loads the URL through loadUrl, starts the view and
 * registers for event-bus events. The web view and its bridge last only as long as the fragment's
 * view: onDestroyView destroys and clears both, and the public methods do nothing while no view
 * exists.
 */
package com.drarinor.webview;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.EventBusHelper;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.webview.common.CxWebView;
import com.drarinor.webview.common.JsApiBridge;
import com.drarinor.webview.common.WebViewLifecycleListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebViewFragment extends Fragment {
    public static final String TAG = "b";
    private String url;
    private CxWebView.PageConfig pageConfig;
    private CxWebView webView;
    private JsApiBridge jsBridge;
    private boolean exitOnTop;
    private boolean started = false;

    public static WebViewFragment newInstance(String url, @Nullable CxWebView.PageConfig pageConfig, boolean
            isNeedExitAppWhenOnTop) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString("url", url);
        bundle.putBoolean("isNeedExitAppWhenOnTop", isNeedExitAppWhenOnTop);
        // A null config is left out, so onCreate keeps pageConfig null.
        if (pageConfig != null) {
            bundle.putSerializable("webPageConfig", pageConfig);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments without a url key are ignored entirely, leaving url and pageConfig null and
        // exitOnTop false.
        if (bundle != null && bundle.containsKey("url")) {
            url = bundle.getString("url");
            if (bundle.containsKey("webPageConfig")) {
                pageConfig = (CxWebView.PageConfig) bundle.getSerializable("webPageConfig");
            }
            if (bundle.containsKey("isNeedExitAppWhenOnTop")) {
                exitOnTop = bundle.getBoolean("isNeedExitAppWhenOnTop");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wb_activity_fragment_common_cxwebview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (CxWebView) view.findViewById(R.id.cwv);
        webView.setInFragment(true);
        webView.setPageConfig(pageConfig);
        webView.setLifecycleListener(new WebViewLifecycleListener() {
            @Override
            public boolean onFinish() {
                // With exitOnTop set, onFinish answers true instead of the listener's default
                // answer.
                if (exitOnTop) {
                    return true;
                } else {
                    return super.onFinish();
                }
            }
        });
        loadUrl(url, null);
        if (webView != null) {
            webView.onStart();
        }
        EventBusHelper.register(this);
    }

    /**
     * The bridge is built once per web view and then reused. A non-empty reportEventId is written
     * into pageConfig only when a config exists, and a null id changes nothing.
     */
    public void loadUrl(String url, String reportEventId) {
        if (webView == null) {
            return;
        }
        if (jsBridge == null) {
            jsBridge = new JsApiBridge(getActivity(), webView, JsHandlerHolder.getHandler());
        }
        if (!TextUtils.isEmpty(reportEventId) && pageConfig != null) {
            pageConfig.eventId = reportEventId;
        }
        this.url = url;
        webView.start(url, jsBridge);
    }

    public void reloadUrl(String url) {

        LogUtils.logInfo(TAG, "reloadUrl:" + url);
        // Stored even without a view, so onViewCreated loads this URL when the view is next
        // created.
        this.url = url;
        if (webView == null) {
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public void goBack() {
        // Ignored while the fragment is hidden, so back presses do not reach a page that is not
        // shown.
        if (webView != null && !isHidden()) {
            webView.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEvent(Event event) {
        if (webView != null) {
            webView.handleEvent(event);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.onStop();
            webView.destroy();
            // Clearing both makes later calls no-ops until a new view exists; the next loadUrl
            // then builds a bridge for the new web view.
            webView = null;
        }
        jsBridge = null;
    }

    public String getUrl() {
        // Normalises a null or empty url to "" and stores it, so later reads return the same
        // value.
        return TextUtils.isEmpty(url) ? (url = "") : url;
    }

    @Override
    public void onDestroy() {
        // onDestroyView normally runs first and clears webView, so onStop here only runs if the
        // view still exists.
        if (webView != null) {
            webView.onStop();
        }
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

}
