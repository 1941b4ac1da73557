/*
 * Receives requests from web pages shown in a CxWebView and answers each one by injecting a
 * callback script into the page. Pages call callAppFromH5, or sendEventFromHTML, which first reads
 * the command name out of the JSON. The request is parsed with Gson, its commandId becomes the
 * request tag, and the command picks a handler. Handlers change the title bar, menu or loading
 * indicator, open pages, vibrate, post an event, pick pictures or share, and unknown commands go
 * to the FallbackHandler. Handlers reply with code 0 or 1 and a message through
 * buildCallbackScript or loadJsCommand, keyed by the page's callback name and tag. In the other
 * direction, callH5Function runs a page function and its value returns through onCallH5Callback.
 */
package com.drarinor.webview.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.drarinor.applib.event.Event;
import com.drarinor.applib.utils.BitmapUtils;
import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.DeviceIdUtils;
import com.drarinor.applib.utils.EventBusHelper;
import com.drarinor.applib.utils.ImageCacheUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.image.GetPicActivity;
import com.drarinor.webview.R;
import com.drarinor.webview.common.CxWebView.PageConfig;
import com.google.gson.Gson;
import com.share.umeng.simplify.ShareBuilder;
import com.share.umeng.simplify.ShareHelper;
import com.share.umeng.simplify.bean.ShareCallback;
import com.share.umeng.simplify.bean.SharePlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JS交互
 *
 */
public class JsApiBridge {

    private static final String LOG_TAG = "b";
    /**
     * Fixed file name handed to the thumbnail save task for the reduced copy made when a picture
     * request sets isNeedThumbnail.
     */
    public static final String SMALL_IMAGE_FILE_NAME = "jsSDKGetPictureSmallImage.png";

    /**
     * json转对象
     */
    private Gson gson = new Gson();
    /**
     * 已配置的JS API列表
     */
    private List<String> jsApiList = new ArrayList<>();

    /**
     * Used for string resources and as the Activity that UI work is queued on; several handlers
     * answer with a parameter error when it is not an Activity.
     */
    private Context context;
    /**
     * 自己开放的接口
     */
    private FallbackHandler fallbackHandler;
    /**
     * Every reply is injected through this view's loadUrl or loadJsCommand, and title bar, menu,
     * loading and page-exit changes also go through it.
     */
    private CxWebView webView;

    /**
     * 选择图片的结果
     */
    private PageState pendingPictureResponse;

    /**
     * The three collaborators are stored as given. callAppFromH5 drops requests while context or
     * webView is null, and its default branch calls fallbackHandler directly, so the handler must
     * be set whenever pages may send commands not handled here.
     */
    public JsApiBridge(Context context, CxWebView webView, FallbackHandler fallbackHandler) {
        this.context = context;
        this.webView = webView;
        this.fallbackHandler = fallbackHandler;
    }

    /**
     * js调用java (h5调用app)
     *
     * @param  command command and also the name of method
     * @param data  form data
     * @param callbackMethodName callback name of javascript
     */
    @JavascriptInterface
    public void callAppFromH5(String command, String data, String callbackMethodName) {
        // Main entry for page requests, called by WebView on a background thread rather than the
        // UI thread, so handlers queue view changes with runOnUiThread or post. data must be JSON
        // text whose commandId tags the request and whose data member holds the arguments.
        // Example: command customizeTitleText with {"commandId":"7","data":{"titleText":"Hi"}}
        // sets the title to Hi and replies with tag 7 and code 0.
        LogUtils.logDebug("BaseJsInterface", "command:" + command + "; callback:" + callbackMethodName + "; data:" + data);
        // With no context or view there is nowhere to send a reply, so the request is dropped
        // without an answer.
        if (this.context == null || webView == null) {
            return;
        }

        // 创建响应包
        PageState pageState = new PageState();
        // The reply package reuses PageState fields: extra holds the page callback name, url the
        // command name, title the error message, flag the error code and data the payload.
        pageState.extra = StringUtils.toSafeString(callbackMethodName);// 回调方法
        pageState.url = StringUtils.toSafeString(command);
        pageState.data = StringUtils.toSafeString(data);

        // 入参数不正确
        if (TextUtils.isEmpty(command) || TextUtils.isEmpty(data)) {
            // If the command or the data is empty, the page gets an immediate reply with flag 1
            // and a fixed unknown-request message, and nothing is dispatched.
            pageState.flag = 1;
            pageState.title = "未知请求";
            webView.loadJsCommand(pageState);
            return;
        }

        // Gson turns the JSON object into a Map whose numbers are Doubles, so numeric fields
        // arrive as values like 1.0; text that fails to parse yields null.
        Map formData = parseParams(data);
        if (formData == null) {// 解析json异常
            pageState.flag = 1;
            pageState.title = this.context.getString(R.string.js_sdk_param_error);
            webView.loadJsCommand(pageState);
            return;
        }

        // 从data中取得请求的key（由h5提供，用于确定请求和应答的唯一性）
        String pageTag = StringUtils.toSafeString(formData.get("commandId"));
        // The tag is echoed in every reply so the page can match an answer to its request.
        pageState.pageTag = StringUtils.toSafeString(pageTag);

        // 重新组装一下formData
        formData.put("callback",callbackMethodName);
        // formData now also carries callback. scanTwoDimension and share pass the whole map on and
        // read callback and commandId from it when their results arrive later. From here
        // pageState.data is only the inner data member, which is what the fallback handler
        // receives.
        Object formJsonData = formData.get("data");
        pageState.data = formJsonData;

        // Most handlers get only the inner data. picture and share take the whole formData,
        // scanTwoDimension hands it to the view, and shock and close need no arguments.
        switch (command) {
            case "customizeTopRightButton":// 自定义右按钮
                handleTopRightButton(pageTag,formJsonData, callbackMethodName);
                break;
            case "customizeTitleText":// 自定义标题
                handleTitleText(pageTag,formJsonData, callbackMethodName);
                break;
            case "customizeBackText":// 自定义返回按钮文本
                handleBackText(pageTag,formJsonData, callbackMethodName);
                break;
            case "controlTitleLayout":// 控制标题栏布局
                handleTitleLayout(pageTag,formJsonData, callbackMethodName);
                break;
            case "config":// 配置
                handleConfig(pageTag,formJsonData, callbackMethodName);
                break;
            case "scanTwoDimension":// 扫描二维码
                // handleScanTwoDimension answers this request from the commandId and callback in
                // this same map once a scan result is supplied.
                webView.scanQrCode(formData);
                break;
            case "openToExternalBrowser":// 使用外部浏览器打开URL
                handleOpenExternalBrowser(pageTag,formJsonData, callbackMethodName);
                break;
            case "controlLoading":// 控制加载中提示
                handleLoading(pageTag,formJsonData, callbackMethodName);
                break;
            case "sendBroadcast":// 发送广播
                handleSendBroadcast(pageTag, formJsonData, callbackMethodName);
                break;
            case "shock":// 振动
                handleShock(pageTag, callbackMethodName);
                break;
            case "picture":// 获取/选择图片，裁剪
                handlePicture(pageTag, formData, callbackMethodName);
                break;
            case "close":// 关闭
                handleClose(pageTag, callbackMethodName);
                break;
            case "share":
                // Sharing needs an Activity; without one the page gets the system-busy reply.
                if (!(this.context instanceof Activity)) {
                    replyBusyError(pageTag, command, callbackMethodName);
                    return;
                }
                Activity activity = (Activity) this.context;
                // Stored so that onShareResult can echo the command name in the reply.
                formData.put("command", command);
                handleShare(activity,formData);
                break;
            case "openNewBrowserWithURL":
                handleOpenNewBrowser(pageTag, formJsonData, callbackMethodName);
                break;
            default:
                // 回调业务自己的处理方法
                fallbackHandler.handleUnknown(context, webView, pageState);
                break;
        }
    }

    /**
     * 处理忙应答
     * @param pageState 请求的响应包
     */
    private void replyBusy(PageState pageState) {
        // Replies with code 1 and the system-busy message, taking the callback name, tag and
        // command from the package's extra, pageTag and url fields; a null package sends nothing.
        if (pageState == null) {
            return;
        }

        // 回执失败指令
        String resJs = webView.buildCallbackScript(pageState.extra,
                pageState.pageTag, pageState.url, 1,
                context.getString(R.string.system_busy), null);
        webView.loadUrl(resJs);
    }

    /**
     * Same busy reply built from loose values; the share branch of callAppFromH5 uses it when the
     * context is not an Activity.
     */
    @Deprecated
    private void replyBusyError(String pageTag, String command, String callbackMethodName) {
        // 回执失败指令（用于通知系统忙）
        String resJs = webView.buildCallbackScript(callbackMethodName, pageTag, command,
                1, context.getString(R.string.system_busy), null);
        webView.loadUrl(resJs);
    }

    /**
     * 发送给应用的自定义事件（h5调用app）
     *
     * @param data  form data
     * @param callbackMethodName callback name of javascript
     */
    @JavascriptInterface
    public void sendEventFromHTML(String data, final String callbackMethodName) {
        // Second entry point, where the command name travels inside the JSON as its command member
        // and the full text is passed on to callAppFromH5 unchanged. Empty data is answered here
        // with an empty tag and command. Invalid JSON leaves command empty, so callAppFromH5 then
        // sends its unknown-request reply.
        if (TextUtils.isEmpty(data)) {
            webView.loadUrl(webView.buildCallbackScript(
                    callbackMethodName, "", "", 1,
                    "未知请求", null));
            return;
        }
        // 解析json
        String command = "";
        try {
            Map formData = gson.fromJson(data, Map.class);
            if (formData != null) {
                command = StringUtils.toSafeString(formData.get("command"));
            }
        } catch (Exception e) {
            LogUtils.logError(LOG_TAG, e);
        }
        callAppFromH5(command, data, callbackMethodName);
    }

    /**
     * 自行定义(app调用h5)
     *
     * @param webView 显示页面的webView
     * @param functionName function name
     * @param args 参数
     */
    public void callH5Function(WebView webView, final String functionName, final Object... args) {
        // Runs a page function and reports its value back through myjavascript.onCallH5Callback.
        // Arguments are joined into the call as their text, so string arguments must already carry
        // their JS quotes. Example: cxyClickBack with no arguments builds javascript:try { var
        // rst=cxyClickBack(); myjavascript.onCallH5Callback('cxyClickBack', rst);} catch (error)
        // {myjavascript.onCallH5Callback('cxyClickBack', 'req h5 err: ' + error)}. The webView
        // parameter is used here, not the bridge's own field.
        if (webView == null || TextUtils.isEmpty(functionName)) {
            return;
        }
        // The script is built in one post and loaded from a second post, so loading happens on the
        // view's UI thread after any work already queued there.
        webView.post(new Runnable() {
            @Override
            public void run() {
                final StringBuffer jsBuffer = new StringBuffer();
                jsBuffer.append("javascript:");
                jsBuffer.append("try { var rst=");
                jsBuffer.append(functionName + "(");

                // A null argument array gives an empty call such as fn(); two arguments are joined
                // with a comma and no space.
                if(args != null) {
                    final int len = args.length;
                    for(int i = 0; i < len; i ++) {
                        jsBuffer.append(StringUtils.toSafeString(args[i]));
                        if(i != len - 1) {
                            jsBuffer.append(",");
                        }
                    }
                }

                jsBuffer.append("); ").append("myjavascript.onCallH5Callback('" + functionName + "', rst);")
                .append("}")
                .append(" catch (error) {")
                .append("myjavascript.onCallH5Callback('" + functionName + "', 'req h5 err: ' + error)")
                .append("}");
                webView.post(new Runnable(){
                    @Override
                    public void run() {
                        String js = jsBuffer.toString();
                        LogUtils.logInfo(LOG_TAG,"loadUrl:" + js);
                        // Loading is skipped when the host activity is inactive or finishing, so
                        // no script runs in a page that is going away. In that case the function
                        // never reports back.
                        if(context instanceof WebViewBaseActivity){
                            if(!((WebViewBaseActivity) context).isActive){
                                return;
                            }
                        }
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            if (activity.isFinishing()) {
                                return;
                            }
                        }
                        webView.loadUrl(js);
                    }
                });
            }
        });
    }

    /**
     * 返回按钮回调
     *
     * @param functionName h5函数名
     * @param funcArg h5函数的返回值
     */
    @JavascriptInterface
    public void onCallH5Callback(String functionName, String funcArg) {
        // Receives values reported by scripts that callH5Function builds, when myjavascript is
        // bound to this bridge. Only cxyClickBack is acted on: onBackJsResult gets true only when
        // the reported value is exactly the text true. Any other value, including the error text
        // from the catch branch, counts as false.
        LogUtils.logInfo(LOG_TAG, "onCallH5Callback: " + functionName + "----" + funcArg);
        if (webView == null) {
            return;
        }
        switch (functionName) {
            case "cxyClickBack":// h5自定义返回按钮被触发
                webView.onBackJsResult("true".equals(funcArg));
                break;
            default:
                break;
        }
    }

    /**
     * 获取FormDataGson
     *
     * @return Gson
     */
    public Gson getGson() {
        // The same instance that callAppFromH5 and sendEventFromHTML parse with, so callers work
        // with the same Map-based form.
        return gson;
    }

    /**
     * The page's JSON parameters as a map, or null when they are missing or not valid JSON.
     */
    protected Map parseParams(String data) {
        // Can be overridden; callAppFromH5 treats a null result as a parameter error. Gson also
        // returns null for empty text, but callAppFromH5 rejects empty data before calling this.
        try {
            return gson.fromJson(data, Map.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取已注册的Api List,有值说明配置过
     *
     * @return 已注册的API
     */
    public List<String> getJsApiList() {
        // Returns the live list, not a copy. It stays empty until a config request or setJsApiList
        // fills it.
        return jsApiList;
    }

    /**
     * 允许哪些JsApi可用，参考{@link JsApiBridge#getJsApiList()}
     *
     * @param list 注册api列表
     */
    public void setJsApiList(@Nullable List<String> list) {
        // A null or empty input clears the list. Otherwise the input is copied before clearing, so
        // passing getJsApiList() itself does not wipe the entries that are about to be added back.
        if (list == null || list.size() == 0) {
            jsApiList.clear();
        } else {
            List<String> newList = new ArrayList<>(list);
            jsApiList.clear();
            jsApiList.addAll(newList);
        }
    }

    /**
     * 扩展接口
     */
    public interface FallbackHandler {
        /**
         * Called for every command callAppFromH5 does not recognise; the implementation must send
         * the page's reply itself if one is wanted.
         */
        void handleUnknown(Context context, CxWebView webView, PageState pageState);
    }

    /**
     * 使用JS配置JS接口
     *
     * @param pageTag 请求唯一标志
     * @param jsonData  { jsApiList: ['customizeTopRightButton'] }
     * @param callbackMethodName JS注册的回调函数
     */
    private void handleConfig(String pageTag, Object jsonData, String callbackMethodName) {
        // errCode starts at 1 and becomes 0 only when jsApiList is present and replaces the stored
        // list. A jsApiList that is not a JSON array fails the cast, and the exception's own
        // message becomes the reply text.
        String errMsg = "";
        int errCode = 1;
        if (jsonData == null || !(jsonData instanceof Map)) {
            errMsg = context.getString(R.string.js_sdk_param_error);
        } else {
            try {
                Map dataMap = (Map)jsonData;
                final List<String> jsApiList = (List<String>) dataMap.get("jsApiList");// 允许哪些JsApi可用
                if (jsApiList != null) {
                    setJsApiList(jsApiList);
                    errCode = 0;
                } else {
                    errMsg = context.getString(R.string.js_sdk_param_error);
                }
            } catch (Exception e) {
                errMsg = e.getMessage();
                errCode = 1;
            }
        }

        // 回执JS
        webView.loadUrl(webView.buildCallbackScript(callbackMethodName, pageTag, "config", errCode, errMsg, null));
    }

    /**
     * 使用JS制定右上角按钮功能
     *
     * @param pageTag 请求唯一标志
     * @param jsonData  {"reset":true/false,"list":[{"iconUrl":"","text":"","callbackMethodName":""}]}
     * @param callbackMethodName JS注册的回调函数
     */
    private void handleTopRightButton(String pageTag, Object jsonData, String callbackMethodName) {
        // Pages shown inside a fragment are refused with code 1 before the arguments are read;
        // each title bar handler opens with the same guard.
        if (webView.isInFragment()) {
            // fragment 不用自定义此标题栏
            String errMsg = context.getString(R.string.js_sdk_forbidden_request_in_fragment);
            webView.loadUrl(webView.buildCallbackScript(
                    callbackMethodName, pageTag, "customizeTopRightButton", 1, errMsg, null));
            return;
        }

        String errMsg = "";
        int errCode = 1;
        if (jsonData == null || !(jsonData instanceof Map)) {
            errMsg = context.getString(R.string.js_sdk_param_error);
        } else {
            try {
                Map dataMap = (Map)jsonData;
                // reset is matched ignoring case and takes priority over list. For {"reset":true}
                // the default menu items are restored and any list is ignored.
                boolean reset = "true".equalsIgnoreCase(
                        StringUtils.toSafeString(dataMap.get("reset")));// 是否为重置
                // A list that is not an array, or an entry that is not an object, throws a
                // ClassCastException here or in the loop, and the catch turns it into a parameter
                // error.
                final List<Map> list = (List) dataMap.get("list");// 菜单项
                if (reset) {
                    if (!webView.setMenuItems(
                            TitleMenuAdapter.TitleMenuItem.createDefaultItems())) {
                        errMsg = context.getString(R.string.system_busy);
                    } else {
                        errCode = 0;
                    }
                } else if (list == null) {// pram no good
                    errMsg = context.getString(R.string.js_sdk_param_error);
                } else {
                    List<TitleMenuAdapter.TitleMenuItem> menuItems = new ArrayList<>();
                    for (Map item : list) {
                        TitleMenuAdapter.TitleMenuItem menuItem = new TitleMenuAdapter.TitleMenuItem();

                        // Each entry's text becomes titleText and its callbackMethodName becomes
                        // the item's action. The view gets the whole new list in a single call.
                        menuItem.iconUrl = StringUtils.toSafeString(item.get("iconUrl"));
                        menuItem.titleText = StringUtils.toSafeString(item.get("text"));
                        menuItem.action = StringUtils.toSafeString(item.get("callbackMethodName"));

                        menuItems.add(menuItem);
                    }
                    // setMenuItems returning false is reported as system busy with code 1, in both
                    // the reset and list paths.
                    if (!webView.setMenuItems(menuItems)) {
                        errMsg = context.getString(R.string.system_busy);
                    } else {
                        errCode = 0;
                    }
                }
            } catch (Exception e) {
                LogUtils.logError(LOG_TAG, e.getMessage(), e);
                errCode = 1;
                errMsg = context.getString(R.string.js_sdk_param_error);
            }
        }

        // 回执JS
        webView.loadUrl(webView.buildCallbackScript(callbackMethodName, pageTag, "customizeTopRightButton",
                        errCode, errMsg, null));
    }

    /**
     * 改变标题文字
     *
     * @param pageTag 请求唯一标志
     * @param jsonData  { titleText: "" }
     * @param callbackMethodName JS注册的回调函数
     */
    private void handleTitleText(String pageTag, Object jsonData, String callbackMethodName) {
        if (webView.isInFragment()) {
            // fragment 不用自定义此标题栏
            String errMsg = context.getString(R.string.js_sdk_forbidden_request_in_fragment);
            webView.loadUrl(webView.buildCallbackScript(
                    callbackMethodName, pageTag, "customizeTitleText", 1, errMsg, null));
            return;
        }
        // An Activity is required because the title is applied through runOnUiThread; without one,
        // or with non-object data, the reply is a parameter error.
        if (!(context instanceof Activity) || jsonData == null || !(jsonData instanceof Map)) {
            // pram no good
            String errMsg = context.getString(R.string.js_sdk_param_error);
            webView.loadUrl(webView.buildCallbackScript(
                    callbackMethodName, pageTag, "customizeTitleText", 1, errMsg, null));
            return;
        }

        // 业务自己实现（注意JS和业务字段不同，需要自行转换）
        String errMsg;
        int errCode;
        try {
            Map dataMap = (Map)jsonData;
            // An empty object is rejected. A non-empty object without titleText still succeeds,
            // and the title is set to toSafeString's result for the missing key.
            if (dataMap.size() > 0) {
                final String titleText = StringUtils.toSafeString(dataMap.get("titleText"));

                // 设置
                Activity activity = (Activity) context;
                // The title change is only queued on the UI thread and the reply goes out at once,
                // so code 0 means the change was queued, not that it is already shown.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.setTitle(titleText);
                    }
                });
                // 正常返回
                errCode = 0;
                errMsg = "";
            } else {
                errMsg = context.getString(R.string.js_sdk_param_error);
                errCode = 1;// pram no good
            }
        } catch (Exception e) {
            LogUtils.logError(LOG_TAG, e.getMessage(), e);
            errMsg = context.getString(R.string.js_sdk_param_error);
            errCode = 1;// pram no good
        }

        // 回执JS
        webView.loadUrl(webView.buildCallbackScript(callbackMethodName, pageTag, "customizeTitleText",
                        errCode, errMsg, null));
    }

    /**
     * 改变返回按钮文字
     *
     * @param pageTag 请求唯一标志
     * @param jsonData  {backText: "返回"}
     * @param callbackMethodName JS注册的回调函数
     */
    private void handleBackText(String pageTag, Object jsonData, String callbackMethodName) {
        if (webView.isInFragment()) {
            // fragment 不用自定义此标题栏
            String errMsg = context.getString(R.string.js_sdk_forbidden_request_in_fragment);
            webView.loadUrl(webView.buildCallbackScript(
                    callbackMethodName, pageTag, "customizeBackText", 1, errMsg, null));
            return;
        }
        if (!(context instanceof Activity)
                || jsonData == null ||
                !(jsonData instanceof Map)) {
            // pram no good
            String errMsg = context.getString(R.string.js_sdk_param_error);
            webView.loadUrl(webView.buildCallbackScript(
                    callbackMethodName, pageTag, "customizeBackText", 1, errMsg, null));
            return;
        }

        // 业务自己实现（注意JS和业务字段不同，需要自行转换）
        String errMsg;
        int errCode;
        Activity activity = (Activity) context;
        try {
            Map dataMap = (Map)jsonData;
            // Same shape as handleTitleText: a non-empty object succeeds even without backText,
            // and the text is applied to the toolbar's left side on the UI thread.
            if (dataMap.size() > 0) {
                final String fBackText = StringUtils.toSafeString(dataMap.get("backText"));

                // 设置
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.setToolbarLeftTxt(fBackText);
                    }
                });
                // 正常返回
                errCode = 0;
                errMsg = "";
            } else {
                errMsg = context.getString(R.string.js_sdk_param_error);
                errCode = 1;// pram no good
            }
        } catch (Exception e) {
            LogUtils.logError(LOG_TAG, e.getMessage(), e);
            errMsg = context.getString(R.string.js_sdk_param_error);
            errCode = 1;// pram no good
        }
        // 回执JS
        webView.loadUrl(
                webView.buildCallbackScript(callbackMethodName, pageTag, "customizeBackText",
                        errCode, errMsg, null));
    }

    /**
     * 控制标题栏布局
     *
     * @param pageTag 请求唯一标志
     * @param jsonData  { "showStatus":"show/hide","titleBarBgColor":"","statusBarBgColor":"","reset":'true/false'}
     * @param callbackMethodName JS注册的回调函数
     */
    private void handleTitleLayout(String pageTag, Object jsonData, String callbackMethodName) {
        if (webView.isInFragment()) {
            // fragment 不用自定义此标题栏
            String errMsg = context.getString(R.string.js_sdk_forbidden_request_in_fragment);
            webView.loadUrl(webView.buildCallbackScript(
                    callbackMethodName, pageTag, "controlTitleLayout", 1, errMsg, null));
            return;
        }
        if (!(context instanceof Activity)
                || jsonData == null ||
                !(jsonData instanceof Map)) {// pram no good
            String errMsg = context.getString(R.string.js_sdk_param_error);
            webView.loadUrl(webView.buildCallbackScript(
                    callbackMethodName, pageTag, "controlTitleLayout", 1, errMsg, null));
            return;
        }

        // 业务自己实现（注意JS和业务字段不同，需要自行转换）
        String errMsg;
        int errCode;
        Activity activity = (Activity) context;
        try {
            Map dataMap = (Map)jsonData;
            if (dataMap.size() > 0) {
                final String showStatus = StringUtils.toSafeString(dataMap.get("showStatus"));
                final String titleBarBgColor = StringUtils.toSafeString(dataMap.get("titleBarBgColor"));
                final String statusBarBgColor = StringUtils.toSafeString(dataMap.get("statusBarBgColor"));
                // Unlike the menu handler, reset here must be exactly the lower-case text true.
                final boolean reset = "true".equals(
                        StringUtils.toSafeString(dataMap.get("reset")));// 是否为重置

                // Both colors are parsed with white as the fallback passed in, even when reset
                // makes them unused.
                final int fTitleBarBgColor = CastUtils.parseHexColorOr(titleBarBgColor, Color.WHITE);
                final int fStatusBarBgColor = CastUtils.parseHexColorOr(statusBarBgColor, Color.WHITE);
                final PageConfig pageConfig = new PageConfig();
                // With reset, the toolbar is shown and both bars use colorPrimary. Otherwise only
                // showStatus show displays the toolbar; any other value, or none, hides it, and
                // the colors come from the two fields or the white fallback.
                if (reset) {// 重置
                    pageConfig.toolBarStatus = PageConfig.ToolbarStatus.SHOW;
                    pageConfig.statusBarBgColor = ContextCompat.getColor(context, R.color.colorPrimary);
                    pageConfig.toolbarBgColor = pageConfig.statusBarBgColor;
                } else {
                    if ("show".equals(showStatus)) {// 显示
                        pageConfig.toolBarStatus = PageConfig.ToolbarStatus.SHOW;
                    } else {// 隐藏/no status
                        pageConfig.toolBarStatus = PageConfig.ToolbarStatus.HIDE;
                    }
                    pageConfig.statusBarBgColor = fStatusBarBgColor;
                    pageConfig.toolbarBgColor = fTitleBarBgColor;
                }
                // A fresh PageConfig is built each time and applied whole on the UI thread, and
                // the reply is sent before that runs.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.setPageConfig(pageConfig);
                    }
                });
                // 正常返回
                errCode = 0;
                errMsg = "";
            } else {
                // pram no good
                errMsg = context.getString(R.string.js_sdk_param_error);
                errCode = 1;
            }
        } catch (Exception e) {
            LogUtils.logError(LOG_TAG, e.getMessage(), e);
            // pram no good
            errMsg = context.getString(R.string.js_sdk_param_error);
            errCode = 1;
        }

        // 回执JS
        webView.loadUrl(
                webView.buildCallbackScript(callbackMethodName, pageTag, "controlTitleLayout",
                        errCode, errMsg, null));
    }

    /**
     * 扫描二维码处理
     *
     * @param param 扫描参数
     * @param scanResult  扫描结果
     */
    public void handleScanTwoDimension(Map param, String scanResult) {
        // Answers a scanTwoDimension request once a scan result is available. param is the request
        // map from callAppFromH5, holding commandId and the callback name added there; a null map
        // sends nothing. An empty result gives code 1 with a parameter error. Otherwise the reply
        // is code 0 with data {dimensionContent: result}.
        if (param == null) {
            return;
        }
        Map scanResultData = null;
        String pageTag = StringUtils.toSafeString(param.get("commandId"));
        String callbackMethodName = StringUtils.toSafeString(param.get("callback"));

        String errMsg = "";
        int errCode = 1;
        if (TextUtils.isEmpty(scanResult)) {
            errMsg = context.getString(R.string.js_sdk_param_error);
            errCode = 1;
        } else {
            scanResultData = new HashMap();
            scanResultData.put("dimensionContent", StringUtils.toSafeString(scanResult));
            errCode = 0;
        }

        // 尝试解析
        PageState pageState = new PageState();
        pageState.pageTag = pageTag;
        pageState.extra = callbackMethodName;
        pageState.title = errMsg;// 错误消息
        pageState.flag = errCode;// 错误码
        pageState.url = "scanTwoDimension";
        pageState.data = scanResultData;
        // 回执回应包
        webView.loadJsCommand(pageState);
    }

    /**
     * open url to external browser
     *
     * @param pageTag request tag
     * @param jsonData {"url":""}
     * @param  callbackMethodName JS注册的回调函数
     */
    private void handleOpenExternalBrowser(String pageTag, Object jsonData, String callbackMethodName) {
        // Needs an Activity and a non-empty url. The view is marked not running and the external
        // open is queued on the UI thread. The reply goes through loadJsCommand rather than a
        // built script, and code 0 means only that the open was queued.
        String errMsg = "";
        int errCode = 1;
        if (jsonData == null ||
                !(jsonData instanceof Map) ||
                !(context instanceof Activity)) {
            errMsg = context.getString(R.string.js_sdk_param_error);
            errCode = 1;
        } else {
            try {
                Map dataMap = (Map)jsonData;
                final String url = StringUtils.toSafeString(dataMap.get("url"));
                if (!TextUtils.isEmpty(url)) {
                    final Activity activity = (Activity) context;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.setRunning(false);
                            CxWebView.openExternal(activity,url);
                        }
                    });
                    errCode = 0;// 正常返回
                    errMsg = "";
                } else {
                    errMsg = context.getString(R.string.js_sdk_param_error);
                }
            } catch (Exception e) {
                LogUtils.logError(LOG_TAG, e);
                errCode = 1;
                errMsg = context.getString(R.string.js_sdk_param_error);
            }
        }
        // 尝试解析
        PageState pageState = new PageState();
        pageState.pageTag = pageTag;
        pageState.extra = callbackMethodName;
        pageState.title = errMsg;// 错误消息
        pageState.flag = errCode;// 错误码
        pageState.url = "openToExternalBrowser";
        pageState.data = null;

        // 回执JS
        webView.loadJsCommand(pageState);
    }

    /**
     * controlLoading
     *
     * @param pageTag request tag
     * @param jsonData data
     * @param  callbackMethodName JS注册的回调函数
     */
    private void handleLoading(String pageTag, Object jsonData, String callbackMethodName) {
        // showStatus must be show or hide, in any letter case. Any other value, or an empty
        // object, is a parameter error and leaves the loading indicator as it was.
        String errMsg = "";
        int errCode = 1;
        Activity activity;
        if (jsonData == null ||
                !(jsonData instanceof Map) ||
                !(context instanceof Activity)) {
            errMsg = context.getString(R.string.js_sdk_param_error);
            errCode = 1;
        } else {
            try {
                activity = (Activity) context;
                Map dataMap = (Map)jsonData;
                if (dataMap.size() > 0) {
                    final String showStatus = StringUtils.toSafeString(dataMap.get("showStatus"));

                    boolean show = false;
                    if ("show".equalsIgnoreCase(showStatus)) {// 显示
                        show = true;
                        errMsg = "";
                        errCode = 0;
                    } else if ("hide".equalsIgnoreCase(showStatus)) {// 隐藏
                        show = false;
                        errMsg = "";
                        errCode = 0;
                    } else {
                        errMsg = context.getString(R.string.js_sdk_param_error);
                        errCode = 1;// param wrong
                    }
                    // Only a recognised status reaches the UI thread; the reply is sent in every
                    // case.
                    if (errCode == 0) {
                        final boolean fshow = show;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.showLoading(fshow);
                            }
                        });
                    }
                } else {// 参数不对
                    errMsg = context.getString(R.string.js_sdk_param_error);
                    errCode = 1;
                }
            } catch (Exception e) {
                LogUtils.logError(LOG_TAG, e.getMessage(), e);
                errMsg = context.getString(R.string.js_sdk_param_error);
                errCode = 1;
            }
        }
        // 回执JS
        webView.loadUrl(
                webView.buildCallbackScript(callbackMethodName, pageTag, "controlLoading",
                        errCode, errMsg, null));
    }

    /**
     * sendBroadcast
     *
     * @param pageTag request tag
     * @param jsonData data
     * @param  callbackMethodName JS注册的回调函数
     */
    private void handleSendBroadcast(String pageTag, Object jsonData, String callbackMethodName) {
        // There is no up-front type check here. Null or non-object data fails on the get, and a
        // msgObj that is not an object fails the cast; both are caught and reported as parameter
        // errors. eventId is required, while a missing msgObj posts the event with null data.
        String errMsg = "";
        int errCode = 1;
        try {
            Map dataMap = (Map)jsonData;
            String eventId  = StringUtils.toSafeString(dataMap.get("eventId"));
            Map eventData = (Map) dataMap.get("msgObj");

            if (TextUtils.isEmpty(eventId)) {// 参数不对
                errMsg = context.getString(R.string.js_sdk_param_error);
                errCode = 1;
            } else {// 发事件
                EventBusHelper.postEvent(new Event(eventId).setData(eventData), false);
                errCode = 0;
                errMsg = "";
            }

        } catch (Exception e) {
            LogUtils.logError(LOG_TAG, e);
            errCode = 1;
            errMsg = context.getString(R.string.js_sdk_param_error);
        }

        // 回执JS
        webView.loadUrl(
                webView.buildCallbackScript(callbackMethodName, pageTag, "sendBroadcast",
                        errCode, errMsg, null));
    }

    /**
     * shock
     *
     * @param pageTag request tag
     * @param  callbackMethodName JS注册的回调函数
     */
    private void handleShock(String pageTag, String callbackMethodName) {
        // Vibrates for 100 milliseconds. Errors as well as exceptions are caught, so a missing
        // vibrator service or a refused permission still produces a code 1 reply with a permission
        // hint instead of ending the call.
        String errMsg;
        int errCode;
                try {
                    Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                    errCode = 0;
                    errMsg = "";
                } catch (Exception | Error e) {
                    LogUtils.logError(LOG_TAG, e);
                    errCode = 1;
                    errMsg = "您的手机不允许振动，请检查是否已开启相应权限";
                }
                // 回执JS
                webView.loadUrl(
                        webView.buildCallbackScript(callbackMethodName, pageTag, "shock",
                                errCode, errMsg, null));

    }

    /**
     * 拍照/选择图片
     *
     * @param pageTag request tag
     * @param formData data
     * @param  callbackMethodName JS注册的回调函数
     */
    private void handlePicture(String pageTag, Map formData, final String callbackMethodName) {
        // A rejected request gets an immediate code 1 reply. Both the rejection path and the
        // normal path replace pendingPictureResponse, so only one picture request is tracked at a
        // time and the latest one receives the picker's result.
        boolean ok = canHandlePicture(formData);
        if (!ok) {// 参数错误
            pendingPictureResponse = new PageState();
            pendingPictureResponse.pageTag = pageTag;
            pendingPictureResponse.url = "picture";
            pendingPictureResponse.extra = callbackMethodName;
            pendingPictureResponse.title = context.getString(R.string.js_sdk_param_error);
            pendingPictureResponse.flag = 1;
            // 回调js
            webView.loadJsCommand(pendingPictureResponse);
            return;
        }

        Map dataMap = (Map) formData.get("data");

        // This package is kept until sendPictureResponse fills in the image data. Until then its
        // data still holds the request arguments.
        pendingPictureResponse = new PageState();
        pendingPictureResponse.pageTag = pageTag;
        pendingPictureResponse.url = "picture";
        pendingPictureResponse.data = dataMap;
        pendingPictureResponse.extra = callbackMethodName;

        // 缺省时使用数值
        final int maxWidth;
        final int maxHeight;
        final int maxSize;
        final int smallWidth;
        final int smallHeight;
        final int smallMaxSize;
        boolean isNeedCrop;
        boolean isNeedThumbnail;

        // Each value is read as a double and cut to an int, with defaults 1920, 1080, 300, 200 and
        // 80 passed for values that are missing or unreadable. Example: a maxWidth of 1280.7 gives
        // 1280.
        String sizeString = StringUtils.toSafeString(dataMap.get("maxWidth"));
        maxWidth = (int) CastUtils.castDouble(sizeString,1920);
        sizeString = StringUtils.toSafeString(dataMap.get("maxHeight"));
        maxHeight = (int) CastUtils.castDouble(sizeString,1080);
        sizeString = StringUtils.toSafeString(dataMap.get("maxSize"));
        maxSize = (int) CastUtils.castDouble(sizeString,300);

        // smallMaxPx sets both sides of the thumbnail limit, so 150 gives a 150 by 150 box.
        sizeString = StringUtils.toSafeString(dataMap.get("smallMaxPx"));
        smallWidth = (int) CastUtils.castDouble(sizeString,200);
        smallHeight = (int) CastUtils.castDouble(sizeString,200);
        sizeString = StringUtils.toSafeString(dataMap.get("smallMaxSize"));
        smallMaxSize = (int) CastUtils.castDouble(sizeString,80);

        String isNeedCropString = StringUtils.toSafeString(dataMap.get("isNeedCrop"));
        // A JSON number 1 arrives here as the Double 1.0, whose text is 1.0, so both spellings
        // turn cropping on. true or any other value leaves it off; isNeedThumbnail below follows
        // the same rule.
        isNeedCrop = "1".equals(isNeedCropString) || "1.0".equals(isNeedCropString);

        String isNeedThumbnailString = StringUtils.toSafeString(dataMap.get("isNeedThumbnail"));
        isNeedThumbnail = "1".equals(isNeedThumbnailString) || "1.0".equals(isNeedThumbnailString);
        
        GetPicActivity.Builder builder = new GetPicActivity.Builder();
        // A maxSize below 1 is replaced by 300. The maximum width and height also set the crop
        // aspect ratio, so the defaults crop at 1920:1080.
        builder.setReqSize(maxSize < 1 ? 300 : maxSize)
                .setNeedCrop(isNeedCrop)
                .setReqHeight(maxHeight)
                .setReqWidth(maxWidth)
                .setFromGalleryNeedCrop(isNeedCrop)
                .setAspectX(maxWidth)
                .setAspectY(maxHeight);
        final boolean thumbnailEnabled = isNeedThumbnail;
        GetPicActivity.ResultCallback resultCallback = new GetPicActivity.ResultCallback() {

            @Override
            public void onCall(final String path) {
                // With a thumbnail, the reply waits for the save task and pairs the original path
                // with whatever path the task reports. Without one, the small path is empty.
                if (thumbnailEnabled) {
                    // 缩小图
                    BitmapUtils.BitmapSaveTask bitmapTask = new BitmapUtils.BitmapSaveTask(path,
                            smallWidth, smallHeight, smallMaxSize, SMALL_IMAGE_FILE_NAME,
                            new BitmapUtils.BitmapSaveTask.SaveCallback() {
                        @Override
                        public void onComplete(boolean ok, String imgPath) {
                            sendPictureResponse(path, imgPath);// 小图
                        }
                    });
                    bitmapTask.execute();
                } else {
                    sendPictureResponse(path, "");
                }
            }
        };
        GetPicActivity.ResultHolder holder = new GetPicActivity.ResultHolder();
        holder.setCallback(resultCallback);
        holder.builder = builder;
        // The holder carries both the options and the result callback into the picker activity,
        // which is started from the view's own context.
        GetPicActivity.startWithHolder(
                (Activity) webView.getContext(),
                holder
        );
    }

    /**
     * 输入数据是否正确
     *
     * @param formData data
     * @return 返回数据
     */
    private boolean canHandlePicture(Map formData) {
        // Requires a non-empty request map, a non-empty inner data object, and an Activity context
        // to receive the picker result.
        if (formData == null || formData.size() == 0) {
            return false;
        }
        // return type
        Map dataMap = (Map) formData.get("data");
        if (dataMap == null || dataMap.size() == 0) {
            return false;
        }
        if (!(context instanceof Activity)) {// host need a activity result
            return false;
        }
        return true;
    }

    /**
     * 回调picture结果
     */
    private void sendPictureResponse(final String picPath,final String smallPicPath) {
        // Does nothing when no request is pending. Files are read and encoded in doInBackground,
        // off the UI thread, and the finished package is delivered from onPostExecute on the UI
        // thread.
        if (pendingPictureResponse == null) {
            return;
        }
        // read local result async
        AsyncTask<Void, Void, PageState> readAsyncTask = new AsyncTask<Void, Void, PageState>() {

            @Override
            protected PageState doInBackground(Void... params) {
                try {
                    String base64Data = ImageCacheUtil.readFileAsBase64(picPath);
                    String base64DataSmall = "";
                    if (!TextUtils.isEmpty(smallPicPath)) {
                        base64DataSmall = ImageCacheUtil.readFileAsBase64(smallPicPath);
                    }

                    // 回调
                    Map dataMap = new HashMap();
                    // Both images get the data:image/jpeg;base64, prefix whatever their file
                    // format. The small image is added only when its path and its encoded text are
                    // both non-empty.
                    dataMap.put("dataBase64", "data:image/jpeg;base64," + base64Data);
                    if (!TextUtils.isEmpty(base64DataSmall)) {
                        dataMap.put("smallDataBase64", "data:image/jpeg;base64," + base64DataSmall);
                    }
                    pendingPictureResponse.flag = 0;
                    pendingPictureResponse.data = dataMap;
                } catch (Exception exp) {
                    LogUtils.logError("", exp);
                    // A read failure turns the pending package into a code 1 reply carrying the
                    // exception message and no data.
                    pendingPictureResponse.flag = 1;
                    pendingPictureResponse.title = StringUtils.toSafeString(exp.getMessage());
                    pendingPictureResponse.data = null;
                }
                return pendingPictureResponse;
            }

            @Override
            protected void onPostExecute(PageState pageState) {
                super.onPostExecute(pageState);
                // 回复结果
                webView.loadJsCommand(pageState);
            }

        };
        readAsyncTask.execute();
    }

    /**
     * 页面关闭
     *
     * @param pageTag request tag
     * @param  callbackMethodName JS注册的回调函数
     */
    private void handleClose(String pageTag, String callbackMethodName) {
        // The success reply is loaded first and exitPage is posted after it, so the page receives
        // its callback before the view leaves the page.
        webView.loadUrl(webView.buildCallbackScript(
                callbackMethodName, pageTag, "close", 0, "", null));
        webView.post(new Runnable() {
                         @Override
                         public void run() {
                             webView.exitPage();
                         }
                     }
        );

    }

    /**
     * JS要求分享内容
     * @param activity 发起分享的Activity
     * @param map 请求参数，分享内容在data中
     */
    public void handleShare(Activity activity, Map map){
        // data对象
        Object data = map.get("data");
        // An empty shareChannel, or one listing several comma-separated channels, goes to
        // shareTextAndLink. Exactly one channel name goes to shareFullContent with that channel.
        // Any cast failure, such as a title that is not text, is only logged and no reply is sent.
        try {
            Map dataMap = (Map) data;
            String title = (String) dataMap.get("title");
            String shareUrl = (String) dataMap.get("url");
            String content = (String) dataMap.get("content");
            String shareImgUrl = (String) dataMap.get("icon");
            String shareChannel = (String) dataMap.get("shareChannel");
            // 未指定渠道或指定了多个渠道
            int shareCount = TextUtils.isEmpty(shareChannel) || !(shareChannel.split(",").length == 1) ? 1:0;

            // Share stages map to reply codes: 0 on prepare, 2 on success and 1 on failure. Each
            // passes the platform's error code text on as the message.
            ShareCallback shareCallback = new ShareCallback(){

                @Override
                public void onPrepare(SharePlatform platform, String errorCode) {
                    onShareResult(map,SharePlatform.getShareMedia(platform),0, errorCode);
                }

                @Override
                public void onSuccess(SharePlatform platform, String errorCode) {
                    onShareResult(map,SharePlatform.getShareMedia(platform),2, errorCode);
                }

                @Override
                public void onFailure(SharePlatform platform, String errorCode) {
                    onShareResult(map,SharePlatform.getShareMedia(platform),1, errorCode);
                }
            };

            if(shareCount ==1){
                ShareHelper.shareTextAndLink(activity, title,content,shareImgUrl,shareUrl,shareCallback);
            }else{//分享信息到选择的平台
                ShareHelper.shareFullContent(activity, shareChannel, title, content, shareImgUrl, shareUrl, shareCallback);
            }
        } catch (Exception e) {
            LogUtils.logError(LOG_TAG, e);
        }
    }


    /**
     * 分享结果回调
     * @param shareMedia 分享的媒介
     * @param errCode 结果码
     */
    public void onShareResult(Map map, SHARE_MEDIA shareMedia, int errCode, String errMessage){
        try {
            // Builds the reply from the request map, where callAppFromH5 put commandId, command
            // and callback; each value is trimmed.
            String pageTag = map.get("commandId") == null ? "" : (map.get("commandId").toString().trim()); // 消息唯一标识
            String command = map.get("command") == null ? "" : (map.get("command").toString().trim());//指令名
            String callback = map.get("callback") == null ? "" : map.get("callback").toString().trim();
            //更新transportMap信息
            Map value = null;
            if (map.containsKey("data")) {
                // A data entry that is null or not an object throws here, and the failure is only
                // logged. If data contains transportMap, that nested map is changed in place to
                // add the device id, an empty accountId and the platform key, so the reply's data
                // carries them.
                value = (Map) map.get("data");
                if (value.containsKey("transportMap")) {
                    Map transportMap = (Map) value.get("transportMap");
                    transportMap.put("deviceId", DeviceIdUtils.getDeviceId());
                    transportMap.put("accountId", "");
                    transportMap.put("shareChannel", ShareBuilder.platformKey(shareMedia));
                }
            }
            PageState pageState = new PageState();
            pageState.pageTag = pageTag;
            pageState.extra = callback;
            pageState.title = errMessage;// 错误消息
            pageState.flag = errCode;// 错误码
            pageState.url = command;// 指令名
            pageState.data = value;
            // 结果码为-1时不回执h5
            if(errCode !=-1){
                webView.loadJsCommand(pageState);
            }
        }catch (Exception e){
            LogUtils.logError("",e);
        }
    }

    /**
     * open new browser
     *
     * @param pageTag request tag
     * @param jsonData data
     * @param  callbackMethodName JS注册的回调函数
     */
    private void handleOpenNewBrowser(String pageTag, Object jsonData, String callbackMethodName) {
        // showLoading and showTitleLayout are each matched as true or false, ignoring case; any
        // other text leaves the matching PageConfig field null. When both are null, no PageConfig
        // is passed to openPage at all. An empty object is a parameter error.
        String errMsg;
        int errCode;
        if (jsonData == null || !(jsonData instanceof Map)) {
            errMsg = context.getString(R.string.js_sdk_param_error);
            errCode = 1;
        } else {
            try {
                Map dataMap = (Map)jsonData;
                if (dataMap.size() > 0) {
                    String url = StringUtils.toSafeString(dataMap.get("url"));
                    String showTitleLayout = StringUtils.toSafeString(dataMap.get("showTitleLayout"));

                    String umengId = StringUtils.toSafeString(dataMap.get("umengId"));
                    String showLoading = StringUtils.toSafeString(dataMap.get("showLoading"));

                    boolean showLoadingAnim = "true".equalsIgnoreCase(showLoading);
                    PageConfig.CtrlLoadingByJs showLoadingAndTellHar;
                    if (showLoadingAnim) {
                        showLoadingAndTellHar = PageConfig.CtrlLoadingByJs.FALSE;
                    } else {
                        showLoadingAnim = "false".equalsIgnoreCase(showLoading);
                        if (showLoadingAnim) {
                            showLoadingAndTellHar = PageConfig.CtrlLoadingByJs.TRUE;
                        } else {
                            showLoadingAndTellHar = null;
                        }
                    }

                    PageConfig.ToolbarStatus toolbarStatus;
                    boolean showTitleLayoutFlag = "true".equalsIgnoreCase(showTitleLayout);
                    if (showTitleLayoutFlag) {
                        toolbarStatus = PageConfig.ToolbarStatus.SHOW;
                    } else {
                        showTitleLayoutFlag = "false".equalsIgnoreCase(showTitleLayout);
                        if (showTitleLayoutFlag) {
                            toolbarStatus = PageConfig.ToolbarStatus.HIDE;
                        } else {
                            toolbarStatus = null;
                        }
                    }

                    PageConfig pageConfig = null;
                    if (toolbarStatus != null || showLoadingAndTellHar != null) {
                        pageConfig = new PageConfig();
                        pageConfig.toolBarStatus = toolbarStatus;
                        pageConfig.ctrlLoadingByJs = showLoadingAndTellHar;
                    }
                    // 重新打开一页
                    webView.setRunning(false);
                    // The current view is marked not running before the new page is opened, and
                    // the reply is sent after openPage returns.
                    BaseWebViewManager.openPage(context, url, pageConfig);

                    errMsg = "";
                    errCode = 0;
                } else {// 参数不对
                    errMsg = context.getString(R.string.js_sdk_param_error);
                    errCode = 1;
                }
            } catch (Exception e) {
                LogUtils.logError(LOG_TAG, e.getMessage(), e);
                errMsg = context.getString(R.string.js_sdk_param_error);
                errCode = 1;
            }
        }

        // 回执JS
        webView.loadUrl(webView.buildCallbackScript(callbackMethodName, pageTag, "openNewBrowserWithURL",
                errCode, errMsg, null));
    }
}
