/*
 * Extends the common web view screen with a JsCallHandler bridge that intercepts commands sent
 * from page script through callAppFromH5. Known command names are dispatched to handlers in the
 * inner class, and any other name goes to the base JsApiBridge. Replies are sent by loading a
 * script built with webView.buildCallbackScript. Each reply carries the callback name, command id,
 * result code (0 on success, 1 on failure) and a message.
 */
package com.drarinor.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.webview.common.BaseWebViewManager;
import com.drarinor.webview.common.CxWebView;
import com.drarinor.webview.common.JsApiBridge;

import java.util.Map;

public class JsWebViewActivity extends CommonCxWebViewActivity{

    private static final String TAG = "c";
    private JsCallHandler jsHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called from the base onCreate after webView has been found; the handler is created once and
     * keeps that webView reference from then on.
     */
    @Override
    protected JsApiBridge getJsBridge() {
        if (jsHandler == null) {
            jsHandler = new JsCallHandler();
        }
        return jsHandler;
    }

    private class JsCallHandler extends JsApiBridge {

        private boolean isLoading = false;

        public JsCallHandler() {
            super(JsWebViewActivity.this, JsWebViewActivity.this.webView,
                    JsHandlerHolder.getHandler());
        }

        @JavascriptInterface
        @Override
        public void callAppFromH5(String api, String params, String callBackName) {
            // An empty or null api is answered at once with result code 1 and an unknown-request
            // message, with no command id or name.
            if (TextUtils.isEmpty(api)) {
                // 命令为空，直接回调
                JsWebViewActivity.this.webView.loadUrl(JsWebViewActivity.this.webView
                        .buildCallbackScript(callBackName, "", "", 1, "未知请求", null));
                return;
            }

            // A null map from parseParams is answered with code 1 and the parameter-error string;
            // commandId is read only when the map exists.
            Map param = parseParams(params);
            String commandId = param != null ? StringUtils.toSafeString(param.get("commandId")) : null;
            LogUtils.logDebug(TAG, "got a h5 command: " + api + "----" + param);
            if (param == null) {
                JsWebViewActivity.this.webView.loadUrl(JsWebViewActivity.this.webView
                        .buildCallbackScript(callBackName,
                                "",
                                "",
                                1,
                                JsWebViewActivity.this.getString(
                                        R.string.js_sdk_param_error
                                ),
                                null
                        ));
                return;
            }
            param.put("callback", callBackName);
            Object data = param.get("data");
            // Each listed name returns without calling the base bridge; only unlisted names reach
            // super.callAppFromH5, which gets the original params string.
            switch (api) {
                case "getIMExtendParams":
                    handleShock(commandId, callBackName);
                    break;
                case "showRedEnvelopeForIM":
                    handleConfig(commandId, data, callBackName);
                    break;
                case "showShareViolationForIM":
                    handleTopRightButton(commandId, data, callBackName);
                    break;
                case "showGetRedEnvelope":
                    handleTitleText(commandId, data, callBackName);
                    break;
                case "openIM":
                    handleBackText(commandId, data, callBackName);
                    break;
                case "getRedPackParams":
                    sendPictureResponse(commandId, callBackName);
                    break;
                case "openNewBrowserWithURL":
                    handleTitleLayout(commandId, data, callBackName);
                    break;
                default:
                    super.callAppFromH5(api, params, callBackName);
                    break;
            }
        }

        private void sendPictureResponse(String commandId, String callBackName) {
        }

        private void handleShock(String commandId, String callBackName) {
        }

        private void handleTopRightButton(String commandId, Object data, String callbackId) {
        }

        private void handleBackText(String commandId, Object data, String callbackId) {
        }

        private void handleTitleText(String commandId, Object data, String callbackId) {
        }

        /**
         * Expects data to be a non-empty map with a url entry; every path ends in exactly one
         * callback, with code 0 only when openPage returns normally.
         */
        private void handleTitleLayout(String commandId, Object data, String callbackId) {
            String message = "";
            int resultCode = 1;
            if (data != null && (data instanceof Map)) {
                try {
                    Map paramMap = (Map) data;
                    if (paramMap.size() > 0) {
                        String url = StringUtils.toSafeString(paramMap.get("url"));
                        String showTitleBar = StringUtils.toSafeString(paramMap.get("showTitleLayout"));
                        String umengId = StringUtils.toSafeString(paramMap.get("umengId"));
                        String showLoading = StringUtils.toSafeString(paramMap.get("showLoading"));
                        CxWebView.PageConfig.CtrlLoadingByJs ctrlLoadingByJs = null;
                        // showLoading "true" (any case) maps to CtrlLoadingByJs.FALSE and "false"
                        // maps to TRUE; any other value leaves it null.
                        boolean crtlTrue = "true".equalsIgnoreCase(showLoading);
                        if (crtlTrue) {
                            ctrlLoadingByJs = CxWebView.PageConfig.CtrlLoadingByJs.FALSE;
                        } else {
                            boolean crtlFalse = "false".equalsIgnoreCase(showLoading);
                            if (crtlFalse) {
                                ctrlLoadingByJs = CxWebView.PageConfig.CtrlLoadingByJs.TRUE;
                            }
                        }
                        CxWebView.PageConfig.ToolbarStatus toolbarStatus = null;
                        // showTitleLayout "true" shows the toolbar and "false" hides it; anything
                        // else leaves toolbarStatus null.
                        boolean showTitleBarTrue = "true".equalsIgnoreCase(showTitleBar);
                        if (showTitleBarTrue) {
                            toolbarStatus = CxWebView.PageConfig.ToolbarStatus.SHOW;
                        } else {
                            boolean showTitleBarFalse = "false".equalsIgnoreCase(showTitleBar);
                            if (showTitleBarFalse) {
                                toolbarStatus = CxWebView.PageConfig.ToolbarStatus.HIDE;
                            }
                        }
                        // A config is built only when at least one option was given, so a call
                        // with neither passes null to openPage. Example: showLoading "false" alone
                        // gives a config with ctrlLoadingByJs TRUE and toolBarStatus null.
                        CxWebView.PageConfig config = null;
                        if (toolbarStatus != null || ctrlLoadingByJs != null) {
                            config = new CxWebView.PageConfig();
                            config.toolBarStatus = toolbarStatus;
                            config.ctrlLoadingByJs = ctrlLoadingByJs;
                        }
                        // Runs before the URL check, so it happens even when the request is then
                        // rejected.
                        webView.setRunning(false);
                        boolean validUrl = StringUtils.isUrl(url);
                        if (validUrl) {
                            BaseWebViewManager.openPage(JsWebViewActivity.this, url, config,
                                    BaseWebViewManager.PageType.IM_PAGE);
                            // Set after openPage, so an exception thrown there leaves the code at
                            // 1 and is reported by the catch as a parameter error.
                            resultCode = 0;
                        } else {
                            message = getString(R.string.js_sdk_param_error);
                        }
                    } else {
                        message = getString(
                                R.string.js_sdk_param_error
                        );
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, e.getMessage(), e);
                    message = getString(
                            R.string
                                    .js_sdk_param_error);
                }
            } else {
                message = getString(
                        R.string.js_sdk_param_error);
            }
            // The command name is fixed here rather than passed in, and commandId and callbackId
            // are echoed back to the page.
            JsWebViewActivity.this.webView.loadUrl(
                    JsWebViewActivity.this.webView.buildCallbackScript(
                            callbackId,
                            commandId,
                            "openNewBrowserWithURL",
                            resultCode,
                            message,
                            null
                    )
            );
        }

        private void handleConfig(String commandId, Object data,
                String callBackName) {
        }
    }

}
