/*
 * Hosts a CxWebView page filled from the intent. onCreate inflates the layout and loads the "url"
 * extra with an optional PageConfig and the bridge from getJsBridge. It then starts the view and
 * registers for event-bus events, which are forwarded to the view. Later lifecycle, back, click
 * and activity-result calls are passed on to the web view whenever it exists.
 */
package com.drarinor.webview;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.EventBusHelper;
import com.drarinor.webview.common.CxWebView;
import com.drarinor.webview.common.JsApiBridge;
import com.drarinor.webview.common.WebViewBaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommonCxWebViewActivity extends WebViewBaseActivity{

    protected CxWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wb_activity_fragment_common_cxwebview);
        webView = (CxWebView) findViewById(R.id.cwv);
        // Subclasses that return true skip both the intent load and webView.onStart().
        if (!skipInitialLoad(savedInstanceState)) {
            loadPageFromIntent();
            if (webView != null) {
                webView.onStart();
            }
        }
        EventBusHelper.register(this);
    }

    protected void loadPageFromIntent() {
        Intent intent = this.getIntent();
        String url = intent.getStringExtra("url");
        if (intent.hasExtra("webPageConfig")) {
            CxWebView.PageConfig pageConfig = (CxWebView.PageConfig) intent
                    .getSerializableExtra("webPageConfig");
            if (pageConfig != null) {
                webView.setPageConfig(pageConfig);
            }
        }
        webView.start(url, getJsBridge());
    }

    /**
     * Overridable so subclasses can supply their own bridge; it is built after webView is found,
     * and the fallback handler is null until JsHandlerHolder.setHandler runs.
     */
    protected JsApiBridge getJsBridge() {
        return new JsApiBridge(this, webView, JsHandlerHolder.getHandler());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Back is always consumed once the web view exists, leaving the web view to handle it.
     */
    @Override
    public boolean onBackKeyDown(KeyEvent event) {
        if (webView != null) {
            webView.onBackPressed();
            return true;
        }
        return super.onBackKeyDown(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * ASYNC mode delivers events on an event-bus background thread, not the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEvent(Event event) {
        if (webView != null) {
            webView.handleEvent(event);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ib_back) {
            if (webView == null) {
                finish();
            } else {
                webView.onBackPressed();
            }
        }
    }

    @Override
    public void finish() {
        if (webView != null) {
            // destroy is posted to the view's queue, so it runs on the UI thread after
            // super.finish() has returned.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.destroy();
                }
            });
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.onStop();
        }
        super.onDestroy();
        // Unregistering stops further events from reaching handleEvent once the view has been
        // stopped.
        EventBusHelper.unregister(this);
    }

    protected boolean skipInitialLoad(Bundle savedInstanceState) {
        return false;
    }
}
