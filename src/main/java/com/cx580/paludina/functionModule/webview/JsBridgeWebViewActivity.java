/*
 * Hosts web pages that talk to the app through a JavaScript bridge, catching a fixed set of
 * command names before handing the rest to the base bridge. getJsBridge lazily builds one inner
 * JsBridge wired to this activity's webView and to JsCommandHandler's fallback handler. Page
 * script calls callAppFromH5, which parses the params, picks a handler by command name and answers
 * by loading a callback script into the webView. Replies carry the page's callback name, the
 * request's commandId, the command name, a flag (0 success, 1 failure) and a message. The openIM
 * path uses the bridge's imOpening flag to keep conversation lookups from overlapping.
 */
package com.cx580.paludina.functionModule.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.easeChat.model.ChatCache;
import com.cx580.paludina.functionModule.easeChat.model.Conversation;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.webview.CommonCxWebViewActivity;
import com.drarinor.webview.common.BaseWebViewManager;
import com.drarinor.webview.common.CxWebView;
import com.drarinor.webview.common.JsApiBridge;

import java.util.Map;

/**
 * 通过js bridge与前端通信的界面
 */
public class JsBridgeWebViewActivity extends CommonCxWebViewActivity {

    private static final String LOG_TAG = "a";

    private JsBridge jsBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the bridge only on the first call and returns the same instance afterwards. Because
     * the constructor reads webView, the bridge keeps whatever webView this activity holds at that
     * first call.
     */
    @Override
    protected JsApiBridge getJsBridge() {
        if (jsBridge == null) jsBridge = new JsBridge();
        return jsBridge;
    }

    /**
     * A non-static inner class, so its handlers can use the outer activity's webView and getString
     * directly.
     */
    private class JsBridge extends JsApiBridge {

        public JsBridge() {
            // Commands that callAppFromH5 does not match go to the base class, which is given
            // JsCommandHandler's fallback handler here.
            super(JsBridgeWebViewActivity.this, JsBridgeWebViewActivity.this.webView, JsCommandHandler.getCommandListener());
        }

        /**
         * Set while a conversation lookup for openIM is in progress, so repeated requests do not
         * start a second one. It belongs to this bridge instance and is separate from the static
         * flag in JsCommandHandler.
         */
        private boolean imOpening = false;

        @Override
        @JavascriptInterface
        public void callAppFromH5(String androidCommand, String params, String callback) {
            // An empty command name is answered at once with flag 1 and an empty commandId, since
            // no params have been parsed yet.
            if (TextUtils.isEmpty(androidCommand)) {
                webView.loadUrl(webView.buildCallbackScript(callback, "", "", 1, "未知请求", null));
                return;
            }

            Map<String, String> paramsMap = parseParams(params);
            // commandId is echoed in every reply so the page can match answers to requests. It is
            // read with a null guard because the map may be null at this point.
            String commandId = StringUtils.toSafeString(paramsMap == null ? null : paramsMap.get("commandId"));

            LogUtils.logDebug(LOG_TAG, "got a h5 command: " + androidCommand + "----" + paramsMap);
            // A params string that does not parse gives a null map, and the request is answered
            // with flag 1 and the parameter-error text.
            if (paramsMap == null) {
                webView.loadUrl(webView.buildCallbackScript(callback, "", "", 1, getString(R.string.js_sdk_param_error), null));
                return;
            }
            paramsMap.put("callback", callback);

            // Handlers receive the value under data as a plain Object and check or cast it
            // themselves.
            Object bizParams = paramsMap.get("data");
            // Command names map onto handlers whose names differ from them; for example, openIM
            // goes to handleBackText and openNewBrowserWithURL goes to handleTitleLayout.
            switch (androidCommand) {
                case "getIMExtendParams": {
                    handleShock(commandId,callback);
                    break;
                }
                case "showRedEnvelopeForIM": {
                    handleConfig(commandId,bizParams,callback);
                    break;
                }
                case "showShareViolationForIM": {
                    handleTopRightButton(commandId,bizParams,callback);
                    break;
                }
                case "showGetRedEnvelope": {
                    handleTitleText(commandId,bizParams,callback);
                    break;
                }
                case "openIM": {
                    handleBackText(commandId,bizParams,callback);
                    break;
                }
                case "getRedPackParams": {
                    sendPictureResponse(commandId, callback);
                    break;
                }


                case "openNewBrowserWithURL": {
                    handleTitleLayout(commandId, bizParams, callback);
                    break;
                }
                default: {
                    // Any command not matched here is passed to the base bridge together with the
                    // raw params string.
                    super.callAppFromH5(androidCommand, params, callback);
                    break;
                }
            }
        }


        private void handleTitleText(final String commandId, Object params, final String scriptMethod) {

        }

        // 打开IM聊天界面
        private void handleBackText(final String commandId, Object params, final String scriptMethod) {
            // Returns with no reply while a lookup is pending, or when AppUtils reports a
            // too-rapid repeat.
            if (imOpening || AppUtils.isFastClickLong()) return;
            try {
                // If params is null, obj is null and the next line throws, which lands in the
                // catch below and answers with flag 1. A params value that is not a Map fails the
                // cast the same way.
                final Map<String, String> obj = params != null ? (Map<String, String>) params : null;
                String customerImAccount = StringUtils.toSafeString(obj.get("customerImAccount"));
                //查询
                ConversationLoader.loadConversation(customerImAccount,new LoadCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        imOpening = true;
                    }

                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                        int flag = -1;
                        String info = "";
                        imOpening = false;
                        Conversation conversation = (Conversation) data;
                        // The chat opens only when a conversation with a non-empty imAccount comes
                        // back. Otherwise the reply is flag 1 with the parameter-error text.
                        if (conversation != null&&!TextUtils.isEmpty(conversation.imAccount)) {
                            ChatCache.openChat(activity,conversation);
                            flag = 0;
                        } else flag = 1;
                        if (flag != 0) info = getString(R.string.js_sdk_param_error);
                        webView.loadUrl(webView.buildCallbackScript(scriptMethod, commandId, "openIM", flag, info, null));
                    }
                });

            } catch (Exception e) {
                LogUtils.logError("", e);
                // Clears the guard so that a failure here does not block later openIM requests.
                imOpening = false;
                webView.loadUrl(webView.buildCallbackScript(scriptMethod, commandId, "openIM", 1, getString(R.string.js_sdk_param_error), null));
            }
        }

        private void handleTopRightButton(final String commandId, Object params, final String scriptMethod) {


        }

        private void handleConfig(final String commandId, Object params, final String scriptMethod) {

        }

        private void sendPictureResponse(final String commandId, final String scriptMethod) {

        }

        private void handleShock(final String commandId, final String scriptMethod) {

        }

        /**
         * 根据参数判断打开一个新的界面
         *
         * @param commandId
         * @param params         参数
         * @param restoreCommand 回调方法名
         */
        private void handleTitleLayout(final String commandId, Object params, final String restoreCommand) {
            // Anything other than a Map, including null, is treated as missing and answered with
            // flag 1.
            final Map<String, String> obj = params != null && params instanceof Map ? (Map) params : null;
            int flag = 1;
            String info = "";
            if (obj != null && obj.size() > 0) {
                try {
                    final String url = StringUtils.toSafeString(obj.get("url"));
                    String showTitleLayout = StringUtils.toSafeString(obj.get("showTitleLayout"));
                    String umengId = StringUtils.toSafeString(obj.get("umengId"));
                    String showLoadingValue = StringUtils.toSafeString(obj.get("showLoading"));
                    // Only the text true or false, in any letter case, sets a page option; any
                    // other value leaves that option null.
                    boolean showLoading = "true".equalsIgnoreCase(showLoadingValue);
                    //根据值来初始化pageConfig
                    CxWebView.PageConfig.CtrlLoadingByJs ctrlLoadingByJs = null;
                    // The mapping is inverted: showLoading=true gives CtrlLoadingByJs.FALSE, and
                    // showLoading=false gives TRUE.
                    if (showLoading) {
                        ctrlLoadingByJs = CxWebView.PageConfig.CtrlLoadingByJs.FALSE;
                    } else {
                        if ("false".equalsIgnoreCase(showLoadingValue))
                            ctrlLoadingByJs = CxWebView.PageConfig.CtrlLoadingByJs.TRUE;
                    }
                    CxWebView.PageConfig.ToolbarStatus toolbarStatus = null;
                    boolean showTitle = "true".equalsIgnoreCase(showTitleLayout);
                    if (showTitle) {
                        toolbarStatus = CxWebView.PageConfig.ToolbarStatus.SHOW;
                    } else {
                        if ("false".equalsIgnoreCase(showTitleLayout))
                            toolbarStatus = CxWebView.PageConfig.ToolbarStatus.HIDE;
                    }
                    // A PageConfig is created only when at least one option was given, so a
                    // request with neither key opens the page with a null config. For example,
                    // showTitleLayout=TRUE alone yields toolBarStatus SHOW and ctrlLoadingByJs
                    // null.
                    CxWebView.PageConfig pageConfig = null;
                    if (toolbarStatus != null || ctrlLoadingByJs != null) {
                        pageConfig = new CxWebView.PageConfig();
                        pageConfig.toolBarStatus = toolbarStatus;
                        pageConfig.ctrlLoadingByJs = ctrlLoadingByJs;
                    }

                    // This runs before the URL is checked, so it happens even when the request is
                    // then answered with an error.
                    webView.setRunning(false);

                    // flag becomes 0 only when the url passes StringUtils.isUrl and openPage
                    // returns without throwing.
                    if (StringUtils.isUrl(url)) {
                        BaseWebViewManager.openPage(JsBridgeWebViewActivity.this, url, pageConfig, BaseWebViewManager.PageType.IM_PAGE);
                        flag = 0;
                    } else info = getString(R.string.js_sdk_param_error);
                } catch (Exception e) {
                    LogUtils.logError(LOG_TAG, e.getMessage(), e);
                    info = getString(R.string.js_sdk_param_error);
                    flag = 1;
                }
            } else info = getString(R.string.js_sdk_param_error);
            webView.loadUrl(webView.buildCallbackScript(restoreCommand, commandId, "openNewBrowserWithURL", flag, info, null));
        }

    }

}
