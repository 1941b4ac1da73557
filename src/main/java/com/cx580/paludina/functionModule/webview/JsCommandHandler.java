/*
 * Handles the bridge commands that page script sends but the bridge itself does not handle,
 * through one static FallbackHandler that switches on pageState.url as the command name. Each
 * handler reuses the incoming PageState as its reply: it sets flag, title and data and passes the
 * PageState to webView.loadJsCommand. Several handlers do their work on an AsyncTask or behind a
 * callback and reply only when that finishes. Static state links calls: beginLogin parks one
 * PageState and CxWebView until completeLogin answers it, and imOpening blocks overlapping openIM
 * lookups. Flag 0 means success; failures use 1 or -1, depending on the handler.
 */
package com.cx580.paludina.functionModule.webview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cx580.paludina.R;
import com.cx580.paludina.functionModule.car.model.CarModel;
import com.cx580.paludina.functionModule.easeChat.model.ChatCache;
import com.cx580.paludina.functionModule.easeChat.model.ChatHelper;
import com.cx580.paludina.functionModule.easeChat.model.Conversation;
import com.cx580.paludina.functionModule.notifyCenter.EventAction;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;
import com.cx580.paludina.functionModule.notifyCenter.NotifyHelper;
import com.cx580.paludina.functionModule.order.model.OrderListChangeNotifier;
import com.cx580.paludina.functionModule.reception.RecognizeCarNumberActivity;
import com.cx580.paludina.functionModule.rpc.ServiceClient;
import com.cx580.paludina.functionModule.scan.TicketNumberVerify;
import com.cx580.paludina.functionModule.scan.TicketVerifyHelper;
import com.cx580.paludina.functionModule.store.model.StoreCache;
import com.cx580.paludina.functionModule.userCenter.model.BankCard;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.cx580.paludina.statistics.AnalyticsHelper;
import com.cx580.paludina.common.support.JumpHelper;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.manager.ProgressDialogs;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DeviceIdUtils;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.ImageCacheUtil;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.image.twodimension.zxing.ScanActivity;
import com.drarinor.image.twodimension.zxing.ScanResultListener;
import com.drarinor.network.NetWorkResponse;
import com.drarinor.webview.common.CxWebView;
import com.drarinor.webview.common.JsApiBridge;
import com.drarinor.webview.common.PageState;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsCommandHandler {

    /**
     * Holds the request waiting for the login result. Only one is held, so a second beginLogin
     * before completeLogin replaces the first, and the first then gets no reply from here.
     */
    private static PageState pendingRequest;
    private static CxWebView pendingView;


    public static final String TAG = "WbManager";



    /**
     * Shared by every bridge that obtains it through getCommandListener. The command name arrives
     * in pageState.url and the request arguments arrive in pageState.data.
     */
    private static JsApiBridge.FallbackHandler commandListener = new JsApiBridge.FallbackHandler() {
        @Override
        public void handleUnknown(Context context, CxWebView webView, PageState pageState) {
            switch (pageState.url) {
                case "login": {
                    beginLogin(webView, pageState);
                    break;
                }
                case "jump": {
                    jump(context, webView, pageState);
                    break;
                }

                case "startAppCustomerService": {

                    break;
                }
                case "getSymbol": {
                    // Replies synchronously with whatever buildDeviceInfo filled in.
                    webView.loadJsCommand(buildDeviceInfo(context, pageState));
                    break;
                }
                case "getBankList": {
                    fetchBankList(context, webView, pageState);
                    break;
                }
                case "uploadPicture": {
                    uploadPicture(context,webView,pageState);
                    break;
                }
                case "openIM": {
                    openIM(context,webView,pageState);
                    break;
                }
                case "refreshOrderListTab": {
                    refreshOrderList(context, webView, pageState);
                    break;
                }
                case "saveImage": {
                    saveImage((Activity) context, webView, pageState);
                    break;
                }
                case "scanHeXiao": {
                    // The scan result goes to TicketVerifyHelper, not back to the page, so this
                    // command gets no loadJsCommand reply from here.
                    ScanActivity.startScan((Activity) context, new ScanResultListener() {
                        @Override
                        public void onScanResult(boolean success, String value) {
                            TicketVerifyHelper.handleScanResult((Activity) context,value);
                        }
                    });
                    break;
                }
                case "shuZiMaHeXiao": {
                    // Like scanHeXiao, this starts an activity and sends no reply from here.
                    TicketNumberVerify.start((Activity) context);
                    break;
                }
                case "openGoodsDtl": {

                    break;
                }
                case "scanCarNumber": {
                    recognizeCarNumber((Activity) context,webView,pageState);
                    break;
                }
                case "refreshCarModel": {
                    refreshCarModel((Activity) context,webView,pageState);
                    break;
                }
                case "tongJiEvent": {
                    trackEvent((Activity) context,webView,pageState);
                    break;
                }
                case "getCars": {
                    break;
                }
                case "payOrder": {
                    break;
                }
                case "refreshMemberList": {
                    notifyMemberInfoChanged(webView,pageState);
                    break;
                }
                default: {

                }

            }
        }
    };

    /**
     * Posts MEMBER_INFO_CHANGE, then answers flag 0 with empty data. If posting or replying
     * throws, the error is only logged and the page receives nothing.
     */
    private static void notifyMemberInfoChanged(CxWebView webView, PageState pageState) {
        try {
            NotifyHelper.postAction(EventAction.MEMBER_INFO_CHANGE);
            pageState.flag = 0;
            pageState.data = "";
            webView.loadJsCommand(pageState);
        }catch (Exception e){
            LogUtils.logError("",e);
        }
    }

    private static void trackEvent(Activity activity, final CxWebView webView, final PageState pageState) {
        try {
            // Expects data to be a Map holding eventKey. Data that is not a Map throws
            // ClassCastException, which is logged, and the page gets no reply.
            AnalyticsHelper.trackEvent(((Map<String, String>) pageState.data).get("eventKey"));
            pageState.flag = 0;
            pageState.data = "";
            webView.loadJsCommand(pageState);
        }catch (Exception e){
            LogUtils.logError("",e);
        }
    }

    //识别车牌
    private static void recognizeCarNumber(Activity activity, final CxWebView webView, final PageState pageState) {
        // The listener is passed inside a holder object. The page is answered only when
        // onCarResult fires, with carId, carNumber and flag 0.
        RecognizeCarNumberActivity.ListenerHolder listener = new RecognizeCarNumberActivity.ListenerHolder();
        listener.listener = new RecognizeCarNumberActivity.CarSelectListener() {
            @Override
            public void onCarResult(String plateId, String plateNumber) {
                Map<String, String> data = new HashMap<>();
                data.put("carId", plateId);
                data.put("carNumber", plateNumber);
                pageState.flag = 0;
                pageState.data = data;
                webView.loadJsCommand(pageState);
            }
        };
        RecognizeCarNumberActivity.startWithCallback(activity, listener);
    }

    //刷新车型
    private static void refreshCarModel(Activity activity, final CxWebView webView, final PageState pageState) {
        try {
            Map<String, Object> pageData = (Map<String, Object>) pageState.data;
            // The carModel entry arrives as generic parsed data, so GsonUtils converts it into a
            // CarModel before it is posted on the default greenrobot EventBus as
            // REFRESH_CAR_MODEL.
            CarModel model = (CarModel) GsonUtils.convertObject(pageData.get("carModel"), (Type) CarModel.class);
            EventMessage eventMessage = new EventMessage();
            eventMessage.action = EventAction.REFRESH_CAR_MODEL;
            eventMessage.data = model;
            org.greenrobot.eventbus.EventBus.getDefault().post(eventMessage);
            pageState.flag = 0;
            pageState.data ="";
            webView.loadJsCommand(pageState);
        }catch (Exception e){
            LogUtils.logError("",e);
        }
    }

    //获取银行卡信息
    private static void fetchBankList(final Context context, final CxWebView webView, final PageState pageState) {
        // Without an Activity context, a webView or a pageState, the call returns with no reply.
        if (!(context instanceof Activity) || webView == null || pageState == null) return;

        final Activity activity = (Activity) context;

        // The card lookup runs on a background thread. onPostExecute then runs on the main thread,
        // where the reply holding the list under bankList is sent with flag 0.
        new AsyncTask<Void, Void, Void>() {
            private List<BankCard> bankCards;


            @Override
            protected Void doInBackground(Void... params) {
                //查询卡信息
                bankCards = UserSession.getBankCards();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Map<String, Object> data = new HashMap<>();
                data.put("bankList", bankCards);
                pageState.flag = 0;
                pageState.data = data;
                webView.loadJsCommand(pageState);
            }
        }.execute();
    }

    //上传图片
    private static void uploadPicture(Context context, final CxWebView webView,final PageState pageState) {
        if (!(context instanceof Activity) || webView == null || pageState == null) return;

        final Activity activity = (Activity) context;

        try {
            // Reads the image as a base64 string under dataBase64. Data that is not a Map throws
            // here, and the exception is only logged.
            Map<String, Object> orderId = (Map<String, Object>) pageState.data;
            final String base64Content = StringUtils.toSafeString(orderId.get("dataBase64"));

            // Built before the task so that onPreExecute can start its loading state on the main
            // thread and onPostExecute can deliver the response to it.
            final LoadingCallback loadingCallback = new LoadingCallback(activity) {
                @Override
                public void onSuccess(Object data) {
                    super.onSuccess(data);
                    // 界面已不可用时不再处理结果
                    if (!AppUtils.isActivityAlive(activity)) {
                        return;
                    }
                    Result result = (Result) data;
                    // The server message always becomes the reply title. On success, the result
                    // data is returned as url with flag 0; otherwise the reply is flag 1 with an
                    // empty map.
                    pageState.title = result.message;
                    Map<String, Object> cData = new HashMap<>();
                    if (result.success) {
                        pageState.flag = 0;
                        cData.put("url", StringUtils.toSafeString(result.data));
                    } else {
                        pageState.flag =1;
                    }
                    pageState.data = cData;
                    webView.loadJsCommand(pageState);
                }
            };

            new AsyncTask<Void, Void, Void>() {
                private NetWorkResponse response;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingCallback.onStart();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // Runs on the background thread. The response is kept in a field so that
                    // onPostExecute can hand its bizData to the callback.
                    response = ServiceClient.request(base64Content);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    loadingCallback.onSuccess(response.bizData);
                }
            }.execute();
        } catch (Exception e) {
            LogUtils.logError("", e);
        }
    }

    /**
     * Static, so it is shared by every page that uses this handler, and it is separate from the
     * per-bridge flag in JsBridgeWebViewActivity.
     */
    private static boolean imOpening = false;
    // 打开IM
    private static void openIM(Context context, final CxWebView webView,final PageState pageState) {
        // Requests that arrive while a lookup runs, or in too-quick succession, are dropped
        // without a reply.
        if (imOpening || AppUtils.isFastClickLong()) return;

        if (!(context instanceof Activity) || webView == null || pageState == null) return;
        final Activity activity = (Activity) context;

        try {
            Map<String, Object> orderId = (Map<String, Object>) pageState.data;
            final String customerImAccount = StringUtils.toSafeString(orderId.get("customerImAccount"));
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
                    if (conversation != null&&!TextUtils.isEmpty(conversation.imAccount)) {
                        ChatCache.openChat(activity,conversation);
                        flag = 0;
                    } else flag = 1;
                    if (flag != 0) info = activity.getString(R.string.js_sdk_param_error);
                    // Unlike the other handlers here, this replies through buildCallbackScript. It
                    // takes the callback name from pageState.extra and the command id from
                    // pageState.pageTag.
                    webView.loadUrl(webView.buildCallbackScript(pageState.extra, pageState.pageTag, "openIM", flag, info, null));
                }
            });

        } catch (Exception e) {
            LogUtils.logError("", e);
            // Clears the guard after a failure such as data that is not a Map. No reply is sent in
            // this case.
            imOpening = false;
        }
    }

    //刷新订单列表
    private static void refreshOrderList(Context context, final CxWebView webView,final PageState pageState ) {
        Activity activity = null;
        if (context instanceof Activity) activity = (Activity) context;
        if (activity == null || webView == null || pageState == null) return;
        String info = "";
        // A null data map leaves orderStatus empty, which takes the flag 1 branch below.
        Map<String, Object> orderId = (Map<String, Object>) pageState.data;
        String orderStatus = "";
        if (orderId != null) {
            orderStatus = StringUtils.toSafeString(orderId.get("orderStatus"));
        }
        int flag = -1;
        if (TextUtils.isEmpty(orderStatus)) {
            flag = 1;
            info = context.getString(R.string.js_sdk_param_error);
        } else {
            // Each status refreshes its own set of list tabs: 0 notifies tabs "", 0, 1 and 3, and
            // 2 notifies "", 2 and 71. Any other non-empty status still answers flag 0 but
            // notifies no tabs.
            if ("0".equals(orderStatus)) {
                // The notifications go through runOnUiThread, so when this is called off the main
                // thread the reply below may reach the page before they run.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OrderListChangeNotifier.getInstance().onOrderChange("");
                        OrderListChangeNotifier.getInstance().onOrderChange("0");
                        OrderListChangeNotifier.getInstance().onOrderChange("1");
                        OrderListChangeNotifier.getInstance().onOrderChange("3");
                    }
                });
            } else if ("2".equals(orderStatus)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OrderListChangeNotifier.getInstance().onOrderChange("");
                        OrderListChangeNotifier.getInstance().onOrderChange("2");
                        OrderListChangeNotifier.getInstance().onOrderChange("71");
                    }
                });
            }
            flag = 0;
        }
        pageState.flag = flag;
        // The error text goes in title, the field the other handlers use for messages; data is
        // returned unchanged.
        pageState.title = info;
        webView.loadJsCommand(pageState);

    }

    private static void jump(Context context, final CxWebView webView, final PageState pageState) {
        String info = "";
        int flag;
        // Missing data or a non-Activity context is answered with flag 1 and the system-busy text.
        if (pageState.data == null || !(context instanceof Activity)) {
            flag = 1;
            info = context.getString(R.string.system_busy);
        } else {
            try {
                Map<String, Object> params = (Map<String, Object>) pageState.data;
                if (params.size() > 0) {
                    // JumpHelper reports through onResult, which sends the reply with its own flag
                    // and message and may then close the page through exitPage.
                    JumpHelper.handleJumpData(context, params, new JumpHelper.JumpCallback() {
                        @Override
                        public void onResult(int flag, String msg, boolean closePage) {
                            pageState.flag = flag;
                            pageState.title = msg;
                            webView.loadJsCommand(pageState);
                            if (closePage) webView.exitPage();
                        }
                    });
                    // 结果由回调返回
                    flag = -1;
                } else {
                    flag = 1;
                    info = context.getString(R.string.system_busy);
                }
            } catch (Exception e) {
                LogUtils.logError(TAG, e.getMessage(), e);
                info = context.getString(R.string.system_busy);
                flag = 1;
            }
        }
        pageState.flag = flag;
        pageState.title = info;
        // Sends the immediate reply only on the error paths; the -1 marker means onResult answers
        // instead.
        if (flag != -1) webView.loadJsCommand(pageState);
    }

    public static JsApiBridge.FallbackHandler getCommandListener() {
        return commandListener;
    }

    /**
     * 开始登录，保存待回调的请求
     */
    public static void beginLogin(CxWebView webView, PageState pageState) {
        pendingRequest = pageState;
        pendingView = webView;
        // The request is answered later by completeLogin, not by this method.
        UserSession.redirectToLogin();
    }

    /**
     * 完成登录
     * @param success
     */
    public static void completeLogin(boolean success) {
        // Does nothing unless beginLogin stored a request. Success gives flag 0 and failure gives
        // -1, and both fields are then cleared, so a second call sends nothing.
        if (pendingRequest != null && pendingView != null) {
            pendingRequest.flag = success ? 0 : -1;
            pendingView.loadJsCommand(pendingRequest);
            pendingRequest = null;
            pendingView = null;
        }
    }

    /**
     * 创建设备信息
     * @param context
     * @param pageState
     * @return
     */
    private static PageState buildDeviceInfo(Context context, PageState pageState) {
        // Fills only the keys the page asked for and ignores the values sent with them. For
        // example, data {"phone":"","token":"x"} yields phone from UserSession and token from the
        // current user, with flag 0.
        Map<String, Object> data = new HashMap<>();
        if (pageState.data != null) {
            try {
                Map<String, String> params = (Map<String, String>) pageState.data;
                if (params.containsKey("deviceId")) data.put("deviceId", DeviceIdUtils.getDeviceId());
                if (params.containsKey("version"))
                    data.put("version", AppUtils.getVersionName(context));
                if (params.containsKey("channel"))
                    data.put("channel", AppUtils.getChannel());
                if (params.containsKey("nickName")) {
                    data.put("nickName", UserSession.getCurrentUser().getName());
                }
                if (params.containsKey("phone")) {
                    data.put("phone", UserSession.getPhone());
                }
                if (params.containsKey("businessIdForIM")) {
                    data.put("businessIdForIM", ChatHelper.getCurrentCustomerId());
                }
                if (params.containsKey("userIdForIM")) {
                    data.put("userIdForIM", ChatHelper.getMyImAccount());
                }
                if (params.containsKey("accountId")) {
                    data.put("accountId", StringUtils.toSafeString((Object) UserSession.getCurrentUser().getUserId()));
                }
                if (params.containsKey("token")) {
                    String token = UserSession.getCurrentUser().getToken();
                    // A null or empty token is returned as an empty string; merId below is handled
                    // the same way.
                    data.put("token", TextUtils.isEmpty(token)?"":token);
                }
                if (params.containsKey("merId")) {
                    String token = UserSession.getCurrentUser().getMerId();
                    data.put("merId", TextUtils.isEmpty(token)?"":token);
                }
                if (params.containsKey("shopId"))
                    data.put("shopId", StringUtils.toSafeString((Object) StoreCache.getStore().shopId));
                if (params.containsKey("shopName"))
                    data.put("shopName", StringUtils.toSafeString((Object) StoreCache.getStore().getShopName()));
            } catch (Exception e) {
                LogUtils.logError(TAG, e);
                // Any exception while reading the values discards the partial results, so the
                // reply becomes flag 1.
                data = new HashMap<>();
            }
        }
        int flag = 0;
        String title = "";
        // Empty data covers three cases: data was null, no recognized key was requested, or an
        // exception occurred above. All three answer flag 1 with the system-busy text.
        if (data.isEmpty()) {
            flag = 1;
            title = context.getString(R.string.system_busy);
        }
        pageState.flag = flag;
        pageState.title = title;
        pageState.data = data;

        return pageState;
    }

    /**
     * 将Base64图片数据保存为本地文件
     * @param activity
     * @param webView
     * @param pageState
     */
    public static void saveImage(Activity activity, final CxWebView webView, final PageState pageState) {
        // Null data is read as an empty map, which then fails the name and base64 check below.
        Map<String,String> dataList = pageState.data == null ? new HashMap<String, String>() : (Map<String, String>) pageState.data;
        String imageName = StringUtils.toSafeString(dataList.get("imageName"));
        String imageBase64 = StringUtils.toSafeString(dataList.get("imageBase64"));
        String imageType = StringUtils.toSafeString(dataList.get("imageType"));
        // Invalid input is answered at once with flag -1 and a fixed message, without starting the
        // task.
        if (TextUtils.isEmpty(imageName) || TextUtils.isEmpty(imageBase64)) {
            pageState.flag = -1;
            pageState.title = "图片名称为空或者Base64数据为空";
            pageState.data = "";
            webView.loadJsCommand(pageState);
            return;
        }

        final Activity activityG = activity;
        new AsyncTask<Void, Void, Boolean>() {
            ProgressDialog pd = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // pd starts as null, so the first onPreExecute always shows a progress dialog,
                // which onPostExecute dismisses after replying.
                if (pd == null || !pd.isShowing()) pd = ProgressDialogs.showProgress(activityG, true);
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                boolean success = false;
                final File saved;
                Bitmap bitmap = ImageCacheUtil.decodeBase64Bitmap(imageBase64);
                if (bitmap != null) {
                    String cacheDir = ImageCacheUtil.getCacheDir();
                    File dir = new File(cacheDir);
                    if (!dir.exists()) dir.mkdirs();
                    //写文件
                    String type = "png".equalsIgnoreCase(imageType) ? "png" : "jpg";
                    String targetPath = cacheDir + File.separator + imageName + "." + type;
                    // imageName is joined straight into the path, so a name such as ../x would
                    // resolve outside the cache directory. isInsideDir rejects such a path, and
                    // the task reports failure.
                    if (!isInsideDir(new File(cacheDir + File.separator), new File(targetPath))) {
                        return false;
                    }
                    saved = ImageCacheUtil.saveBitmapToPath(bitmap, targetPath);
                    if (saved != null && saved.exists()) {
                        //通知更新
                        if (activityG != null && !activityG.isFinishing()) {
                            activityG.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.saveImageToGallery(activityG,saved);
                                }
                            });
                            success = true;
                        }
                    }
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // The page gets flag 0 on success and -1 otherwise, always with empty data.
                pageState.flag = aBoolean ? 0 : -1;
                pageState.data = "";
                webView.loadJsCommand(pageState);
                ProgressDialogs.dismissProgress(pd);
            }
        }.execute();
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // getCanonicalPath resolves .. segments and symbolic links before the paths are
            // compared.
            String base = dir.getCanonicalPath();
            // The trailing separator keeps out a sibling with the same prefix: base /a/cache/ does
            // not match /a/cacheX/p.png.
            if (!base.endsWith(File.separator)) base = base + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            LogUtils.logError(TAG, e);
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }
}
