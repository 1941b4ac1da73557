/*
 * Central navigation helper that turns link type codes, jump data sent from web pages and model
 * objects into activity starts, browser intents or web view pages. dispatchLink acts on a
 * configured link by its type code, while handleJumpData maps a "target" string to a native screen
 * and reports the outcome through JumpCallback. The open* helpers take URL templates from
 * AppSettingKeys, replace their angle-bracket placeholders with model fields and open the result
 * in the web view. Helpers that accept a null context fall back to the application instance.
 */
package com.cx580.paludina.common.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cx580.paludina.R;
import com.drarinor.applib.utils.IntentUtils;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.cx580.paludina.functionModule.car.model.Car;
import com.cx580.paludina.functionModule.car.view.AddCarManualActivity;
import com.cx580.paludina.functionModule.huoDong.model.HuoDongModel;
import com.cx580.paludina.functionModule.launch.view.MainActivity;
import com.cx580.paludina.functionModule.messageCenter.view.MessageCenterActivity;
import com.cx580.paludina.functionModule.payment.PayTypeListActivity;
import com.cx580.paludina.functionModule.reception.ReceptionCarBaseInfoActivity;
import com.cx580.paludina.functionModule.reception.ReceptionCompleteCarInfoActivity;
import com.cx580.paludina.functionModule.recharge.RechargeEditActivity;
import com.cx580.paludina.functionModule.serviceItem.ServiceItemListActivity;
import com.cx580.paludina.functionModule.staff.view.StaffListActivity;
import com.cx580.paludina.functionModule.store.view.StoreEditActivity;
import com.cx580.paludina.functionModule.userCenter.model.Customer;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.webview.common.BaseWebViewManager;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class JumpHelper {
    /**
     * 跳转类型
     */
    public static final String TYPE_WEB = "1";          // webview
    public static final String TYPE_BROWSER = "2";      // 浏览器
    /**
     * dispatchLink acts only on TYPE_WEB, TYPE_BROWSER and TYPE_COMING_SOON; this code and the
     * other remaining codes pass through it with no action.
     */
    public static final String TYPE_NATIVE = "3";
    public static final String TYPE_RESERVED_4 = "4";
    public static final String TYPE_COMING_SOON = "5";  // 即将开通
    public static final String TYPE_NONE = "0";

    /**
     * 打开浏览器
     */
    public static void openExternalUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The intent is started only when some installed app can resolve it, so a URL with no
        // handler is silently dropped instead of making startActivity throw
        // ActivityNotFoundException.
        if (IntentUtils.canResolveIntent(context, intent)) {
            context.startActivity(intent);
        }
    }

    /**
     * 跳转
     */
    public static void dispatchLink(Context context, String title, String linkType, String linkUrl) {
        // A live Activity is required because the dialog and the web view both open on it; a null,
        // non-Activity or finishing context is ignored.
        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        Activity activity = (Activity) context;
        // The coming-soon check comes before the URL check, so the dialog appears even when
        // linkUrl is empty.
        if (TYPE_COMING_SOON.equals(linkType)) {// 即将开通提示语
            AlertDialogManager.showCustomDialog(
                    activity, "",
                    "该服务正在开通, 敬请期待", "",
                    activity.getString(R.string.know),
                    null, null, false, false);
        } else if (!TextUtils.isEmpty(linkUrl)) {// 跳转链接
            // A non-empty URL whose type is neither web nor browser is ignored.
            if (TYPE_WEB.equals(linkType)) {// webview打开
                BaseWebViewManager.openPage(activity, linkUrl);
            } else if (TYPE_BROWSER.equals(linkType)) {// 浏览器打开
                JumpHelper.openExternalUrl(context, linkUrl);
            }
        }
    }

    /**
     * 处理跳转信息
     */
    public static void handleJumpData(@NonNull final Context context, @NonNull final Map<String, Object> dataMap, final JumpCallback callback) {
        // dataMap is expected to hold a "jumpData" map with a "target" string and an optional
        // "data" map, plus an optional "closeH5WebView" flag.
        Map jumpData = (Map) dataMap.get("jumpData");
        // The context is cast directly, so callers must pass an Activity.
        Activity activity = (Activity) context;
        // Only the text "true" in any letter case sets the close flag; a missing key or any other
        // value leaves it false.
        boolean close = "true".equalsIgnoreCase(StringUtils.toSafeString(dataMap.get("closeH5WebView")));
        // Missing or empty jumpData, like a blank target below, reports code 1 with the
        // system-busy message.
        if (jumpData == null || jumpData.size() == 0) {
            if (callback != null) {
                callback.onResult(1, context.getString(R.string.system_busy), false);
            }
            return;
        }
        String target = StringUtils.toSafeString(jumpData.get("target"));
        if (TextUtils.isEmpty(target)) {
            if (callback != null) {
                callback.onResult(1, context.getString(R.string.system_busy), false);
            }
            return;
        }
        Map data = (Map) jumpData.get("data");
        // Codes: 0 means the screen was opened, -1 is used for the three management screens, and 1
        // stays for an unknown target or an editCar call that could not build a Car.
        int resultCode = 1;
        String resultMsg = "";
        switch (target) {
            case "editCar":
                Car car = null;
                if (data != null) {
                    // The raw map is converted to a Car through Gson; with no data the car stays
                    // null, so the result is code 1 with an empty message.
                    car = GsonUtils.convertObject(data, new TypeToken<Car>() {
                    }.getType());
                }
                if (car != null) {
                    AddCarManualActivity.start(activity, car, AddCarManualActivity.Mode.EDIT);
                    resultCode = 0;
                }
                break;
            case "editShop":
                StoreEditActivity.launch(activity, null);
                resultCode = 0;
                break;
            case "carBaseMessage":
                String carId = (String) data.get("carId");
                ReceptionCarBaseInfoActivity.start(activity, carId);
                resultCode = 0;
                break;
            case "carRukuMessage":
                String carId1 = (String) data.get("carId");
                String carNumber = (String) data.get("carNumber");
                String receiveId = (String) data.get("receiveId");

                // Only the id, plate number and receive id are filled in, which is all the
                // completion page is given here.
                Car car1 = new Car();
                car1.carId = carId1;
                car1.carNumber = carNumber;
                car1.receiveId = receiveId;
                ReceptionCompleteCarInfoActivity.start(activity, car1, ReceptionCompleteCarInfoActivity.PageMode.EDIT);
                resultCode = 0;
                break;
            case "rechargeEditPage":
                String userName = (String) data.get("userName");
                String userPhone = (String) data.get("userPhone");
                RechargeEditActivity.launchWithUser(activity, userName, userPhone);
                resultCode = 0;
                break;
            case "staffManager":
                StaffListActivity.start(activity);
                resultCode = -1;
                break;
            case "itemManager":
                ServiceItemListActivity.start(activity);
                resultCode = -1;
                break;
            case "settleAccountsWay":
                PayTypeListActivity.start(activity);
                resultCode = -1;
                break;
            default:
                // An unknown target keeps code 1 and gets this message.
                resultMsg = "跳转路径不可识别";
                break;
        }
        if (callback != null) {
            // Only code 0 passes the close flag through; for example "staffManager" opens its
            // screen but reports -1 with close forced to false.
            if (resultCode == 0) {
                callback.onResult(0, resultMsg, close);
            } else {
                callback.onResult(resultCode, resultMsg, false);
            }
        }
    }

    /**
     * 跳转车辆tab
     */
    public static void showCarTab(@NonNull Context context) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("tab_name_tab2_should_show", "车辆");
        //跳到车辆
        extras.put("jumpToTab", 3);
        MainActivity.startWithExtras(context, extras);
    }

    /**
     * 打开主页
     */
    public static void openHome(@Nullable Context context) {
        if (context == null) {
            // A null context falls back to the application instance; if that is also null, nothing
            // is started.
            context = MainApplication.getInstance();
            if (context == null) {
                return;
            }
        }
        MainActivity.startNewTask(context);
    }

    /**
     * 打开消息中心
     */
    public static void openMessageCenter(@Nullable Context context, @Nullable String title) {
        if (context == null) {
            context = MainApplication.getInstance();
            if (context == null) {
                return;
            }
        }
        // A null or empty title defaults to "服务消息".
        MessageCenterActivity.start(context, TextUtils.isEmpty(title) ? "服务消息" : title);
    }

    public static void refreshUserInfo() {
        // Only calls UserSession.redirectToLogin; no user data is fetched here.
        UserSession.redirectToLogin();
    }

    /**
     * 打开车辆详情 h5页面
     */
    public static void openCarDetail(Activity activity, Car car) {
        if (car == null) {
            return;
        }
        // String.replace swaps every occurrence literally without URL-encoding, for example
        // "?no=<carNumber>&id=<carId>" with number "A123" and id "9" gives "?no=A123&id=9"; both
        // fields must be non-null because String.replace rejects a null replacement.
        String url = AppSettingKeys.getSettingValue("carDetailUrl")
                .replace("<carNumber>", car.carNumber)//替换车牌号
                .replace("<carId>", car.carId)//替换车辆id
                ;
        BaseWebViewManager.openPage(activity, url);
    }

    /**
     * 打开下单 h5页面
     */
    public static void openCreateReception(Activity activity, Car car) {
        if (car == null) {
            return;
        }
        // Same placeholder filling as openCarDetail, using the reception-creation template.
        String url = AppSettingKeys.getSettingValue("createReceptionUrl")
                .replace("<carNumber>", car.carNumber)//替换车牌号
                .replace("<carId>", car.carId)//替换车辆id
                ;
        BaseWebViewManager.openPage(activity, url);
    }

    /**
     * 打开接待详情 h5页面
     */
    public static void openReceptionDetail(Activity activity, String receiveId) {
        // A null or empty id returns without opening anything, since the placeholder would
        // otherwise be left empty.
        if (TextUtils.isEmpty(receiveId)) {
            return;
        }
        String url = AppSettingKeys.getSettingValue("receptionDetailUrl")//跳转受理之后的页面 （接待详情）
                .replace("<receiveId>", receiveId)//替换接待Id
                ;
        BaseWebViewManager.openPage(activity, url);
    }

    /**
     * 打开车辆入库历史记录 h5页面
     */
    public static void openReceptionHistory(Activity activity, String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // The member-history template uses the same <userId> placeholder as the member-details
        // template.
        String url = AppSettingKeys.getSettingValue("receptionHistoryUrl")
                .replace("<userId>", userId);
        BaseWebViewManager.openPage(activity, url);
    }

    /**
     * 跳转 推送活动详情 h5页面
     */
    public static void openActivityPush(Activity activity, HuoDongModel model) {
        if (model == null) {
            return;
        }
        // model.id fills <activityId>; like the other fields, it must be non-null for replace.
        String url = AppSettingKeys.getSettingValue("activityPushUrl")
                .replace("<activityId>", model.id)
                ;
        BaseWebViewManager.openPage(activity, url);
    }

    /**
     * 跳转 会员详情 h5页面
     */
    public static void openMemberDetails(Activity activity, Customer customer) {
        if (customer == null) {
            return;
        }
        // customer.userId fills <userId>.
        String url = AppSettingKeys.getSettingValue("memberDetailsUrl")
                .replace("<userId>", customer.userId)
                ;
        BaseWebViewManager.openPage(activity, url);
    }

    /**
     * 跳转回调
     */
    public interface JumpCallback {

        /**
         * 跳转结果
         */
        void onResult(int code, String msg, boolean closeH5);

    }
}
