/*
 * Shows a web page and decides where the user goes when a push-launched page is closed.
 * skipInitialLoad reads the isPush extra, then through runCallback immediately dismisses any
 * loading dialog, loads the page from the intent and starts the webView. For push launches it also
 * installs a lifecycle listener whose onFinish runs app startup and then opens the intents that
 * BaseWebViewManager supplies. When there are none, it opens MainActivity if that is not already
 * active.
 */
package com.cx580.paludina.functionModule.webview;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.cx580.paludina.common.support.AppStartup;
import com.cx580.paludina.functionModule.launch.view.MainActivity;
import com.drarinor.applib.callback.DialogCallback;
import com.drarinor.webview.CommonCxWebViewActivity;
import com.drarinor.webview.common.BaseWebViewManager;
import com.drarinor.webview.common.WebViewLifecycleListener;

public class PushWebViewActivity extends CommonCxWebViewActivity {

    private ProgressDialog loadingDialog;
    private boolean pushLaunch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected boolean skipInitialLoad(Bundle savedInstanceState) {
        // pushLaunch must be set before runCallback, because the callback reads it and runs
        // synchronously within this call.
        pushLaunch = getIntent().getBooleanExtra("isPush", false);
        runCallback(new DialogCallback() {
            @Override
            public void onDismiss() {
                if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                loadPageFromIntent();
                if (webView != null) {
                    webView.onStart();
                }
                if (pushLaunch) {
                    webView.setLifecycleListener(new WebViewLifecycleListener() {
                        @Override
                        public boolean onFinish() {
                            AppStartup.init(PushWebViewActivity.this, null);
                            Intent[] intents = BaseWebViewManager.getNextIntents(PushWebViewActivity.this);
                            // Several intents are started together as a stack, and a single one is
                            // started alone. With none, MainActivity is launched only if it is not
                            // already active.
                            if (intents.length > 1) {
                                startActivities(intents);
                            } else if (intents.length == 1) {
                                startActivity(intents[0]);
                            } else {
                                if (!MainActivity.active)
                                    launchActivityAndFinish(MainActivity.class);
                            }
                            finish();
                            return super.onFinish();
                        }
                    });
                }
            }
        });
        // Returns true after the page has already been loaded above.
        return true;
    }

    /**
     * Invokes onDismiss at once on the calling thread; nothing is shown or awaited.
     */
    private void runCallback(final DialogCallback callback) {
        Intent intent = getIntent();
        boolean launchedByPush = pushLaunch;
        if (callback != null) callback.onDismiss();
    }

    /**
     * 方法描述：启动一个Activity
     *
     * @param targetActivity 目标
     */
    private void launchActivityAndFinish(Class targetActivity) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), targetActivity);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        finish();
    }

    /**
     * 获取本页面需要加载的url
     */
    private void readUrlExtra() {
        String url = getIntent().getStringExtra("url");
    }

}
