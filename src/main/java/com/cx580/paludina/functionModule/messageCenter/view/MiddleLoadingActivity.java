/*
 * Short-lived activity that reads a PageType and extras from its Intent and runs one action for
 * that type. RecognizeXSZ sends an image path to CarService and opens AddCarManualActivity with
 * the recognized car. ImGoToViolationList builds a page address from an app setting and opens it
 * through BaseWebViewManager. ImGoToUserDetail runs MerchantCheckTask for the chat user and opens
 * the detail page only if the check succeeds. Recognition and merchant-check failures show a close
 * dialog instead of finishing here.
 */
package com.cx580.paludina.functionModule.messageCenter.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cx580.paludina.prefs.AppPreferences;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.cx580.paludina.functionModule.car.model.Car;
import com.cx580.paludina.functionModule.car.service.CarService;
import com.cx580.paludina.functionModule.car.view.AddCarManualActivity;
import com.cx580.paludina.functionModule.easeChat.model.MerchantCheckTask;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.manager.ProgressDialogs;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.webview.common.BaseWebViewManager;

public class MiddleLoadingActivity extends Activity {

    private Bundle extras;
    private PageType pageType;
    private Activity self = this;

    /**
     * A null context is ignored silently; a null pageType is left out of the Intent, which makes
     * the activity fall back to RecognizeXSZ.
     */
    public static void start(Context context, PageType pageType, Bundle bundle) {
        if (context == null) {
            return;
        }

        Intent in = new Intent(context, MiddleLoadingActivity.class);
        if (bundle != null) {
            in.putExtras(bundle);
        }
        if (pageType != null) {
            in.putExtra("pageType", pageType);
        }
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parseIntent();
        if (extras == null) {
            finishSafely();
        }

        dispatchPage();
    }

    private void parseIntent() {
        Intent in = getIntent();
        extras = in.getExtras();
        if (extras == null) {
            // From here on extras is never null, so the handlers below call getString on it
            // without checks.
            extras = new Bundle();
        }
        pageType = (PageType) in.getSerializableExtra("pageType");
        if (pageType == null) {
            pageType = PageType.RecognizeXSZ;
        }
    }

    public void finishSafely() {
        if (!isFinishing()) {
            finish();
        }
    }

    private void dispatchPage() {
        // A PageType with no case here falls to default, runs nothing and leaves this activity
        // open.
        switch (pageType) {
            // 图片识别
            case RecognizeXSZ:
                recognizeLicense();
                break;
            // 查看违章
            case ImGoToViolationList:
                openViolationList();
                break;
            // 查看用户详情
            case ImGoToUserDetail:
                openUserDetail();
                break;
            default:
                break;
        }
    }

    // 查看用户详情
    private void openUserDetail() {
        // The placeholder "<isMerchantCustomer>" is replaced with "1", e.g.
        // "detail?m=<isMerchantCustomer>" becomes "detail?m=1"; the variable is final because the
        // callback below reads it.
        final String userDetailUrl = StringUtils.toSafeString((Object) extras.getString("userDetailUrl")).replace("<isMerchantCustomer>", "1");
        String toChatUserId = StringUtils.toSafeString((Object) extras.getString("toChatUserId"));
        new MerchantCheckTask(toChatUserId, new LoadingCallback(this) {
            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);

                Result result = (Result) obj;
                // On a successful check the activity finishes, then opens the page with self as
                // context; on failure it stays open behind the dialog.
                if (result.success) {
                    finishSafely();
                    BaseWebViewManager.openPage(self, userDetailUrl);
                } else {
                    AlertDialogManager.showCloseDialog(self, "暂无该用户信息", true);
                }
            }
        }).execute();
    }

    // 查看违章
    private void openViolationList() {
        String shareId = StringUtils.toSafeString((Object) extras.getString("shareId"));
        String url = StringUtils.toSafeString((Object) AppSettingKeys.getSettingValue("imViolationUrl"));
        if (!TextUtils.isEmpty(url)) {
            // The setting is a prefix and shareId is appended raw: a prefix ending "shareId=",
            // share id "42" and open id "abc" give "...shareId=42&openId=abc". An empty setting
            // skips opening anything, and the activity still finishes.
            url += shareId + "&openId=" + StringUtils.toSafeString((Object) AppPreferences.getUserSetting("cxyCustomerOpenIdForIm"));
            LogUtils.logDebug("devtag", "MiddleLoadingActivity:imGoToViolationList2:url:" +url);
            BaseWebViewManager.openPage(self, url);
        }
        finishSafely();
    }

    // 图片识别
    private void recognizeLicense() {
        String path = extras.getString("imagePath");
        CarService.getCarDetail(path, new LoadCallback() {
            // Created in onStart and dismissed in onSuccess, so onSuccess depends on onStart
            // having run first.
            private ProgressDialog progressDialog = null;

            @Override
            public void onStart() {
                super.onStart();
                progressDialog = ProgressDialogs.showProgress(self, "请稍后...", false);
            }

            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);

                progressDialog.dismiss();
                if (obj instanceof Car) {
                    Car car = (Car) obj;
                    car.openId = AppPreferences.getUserSetting("cxyCustomerOpenIdForIm");
                    // Recognition counts as failed only when both carNumber and carCode are empty;
                    // a car with just carCode set still opens the add-car screen.
                    if (TextUtils.isEmpty(car.carNumber) && TextUtils.isEmpty(car.carCode)) {
                        AlertDialogManager.showCloseDialog(self, "图片识别失败!请提醒用户提供清晰行驶证图片", true);
                    } else {
                        LogUtils.logDebug("devtag", MiddleLoadingActivity.class.getSimpleName()  + "#recognizeXsz#openId:"
                                +  car.openId + "#car:" + car);
                        AddCarManualActivity.start(self, car, AddCarManualActivity.Mode.Recognize_Result);
                        // Finishes only after a usable car is handed off; both failure dialogs
                        // leave the activity open.
                        finishSafely();
                    }

                } else {
                    AlertDialogManager.showCloseDialog(self, "图片识别失败!请提醒用户提供清晰行驶证图片", true);
                }
            }
        });
    }

    enum PageType {
        RecognizeXSZ,
        ImGoToViolationList,
        ImGoToUserDetail
    }
}
