/*
 * Fetches payment parameters for a pay-info string off the main thread and starts the payment when
 * they are usable. onPreExecute shows a progress dialog and sets the shared isRunning flag.
 * doInBackground calls PayInfoService, and onPostExecute hands the response to handleResponse.
 * handleResponse dismisses the dialog, then either reports failure or starts PayActivity, and
 * clears the flag. The outcome reaches the caller only through PayResultCallback, and only while
 * the activity is still alive.
 */
package com.cx580.paludina.functionModule.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cx580.paludina.R;
import com.drarinor.applib.manager.ProgressDialogs;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.network.NetWorkResponse;
import com.drarinor.paymodule.listener.PayListener;
import com.drarinor.paymodule.model.PayInfo;
import com.drarinor.paymodule.view.PayActivity;

import java.lang.ref.WeakReference;

/**
 * @des 支付请求处理器
 */
public class PayRequestTask extends AsyncTask<Void, Void, NetWorkResponse> {

    /**
     * Null when the task was built with a null activity; isActivityAlive is then false, so no
     * dialog is shown and no callback is made.
     */
    private WeakReference<Activity> activityRef;
    private String payInfo = "";
    private ProgressDialog progressDialog = null;
    private PayResultCallback callback;
    /**
     * Static, so one flag is shared by every instance; it is true from onPreExecute until
     * handleResponse ends and is not read in this class.
     */
    public static boolean isRunning = false;

    /**
     * 支付结果回调
     */
    public interface PayResultCallback {
        void onPaySuccess();

        /**
         * Receives the server's error message, the net_error string when that message is empty, or
         * the error reported by PayActivity.
         */
        void onPayFailed(@NonNull String errorMsg);
    }

    public PayRequestTask(Activity activity, String payInfo, PayResultCallback callback) {
        this.payInfo = payInfo;
        this.callback = callback;
        if (activity != null) activityRef = new WeakReference<>(activity);

    }

    //判断支付所需数据有效性
    private static boolean isPayValid(PayType.PayChannel payChannel, PayType.Type payType, String payKey) {
        // Only the WFT channel with the ZFB_WAP type and a non-empty key passes. For example,
        // pay_channel "WEIFUTONG", pay_type "1" and a non-empty pay_sign parse to WFT and ZFB_WAP
        // and pass; any other channel or type string parses to null and fails.
        return payChannel != null
                && payType != null
                && !TextUtils.isEmpty(payKey)
                && payChannel == PayType.PayChannel.WFT
                && payType == PayType.Type.ZFB_WAP;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isRunning = true;
        // Shows the dialog only if none is already showing and the activity is alive.
        if ((progressDialog == null || !progressDialog.isShowing()) && isActivityAlive()) {
            progressDialog = ProgressDialogs.showProgress(activityRef.get(), true);
        }

    }

    @Override
    protected NetWorkResponse doInBackground(Void... voids) {
        // Runs on the background thread; the network call must stay here, not in handleResponse.
        return getPayInfo(voids);
    }

    @Override
    protected void onPostExecute(NetWorkResponse result) {
        handleResponse(result);
    }

    /**
     * Protected, so a subclass can replace the request while the rest of the flow stays the same.
     */
    protected NetWorkResponse getPayInfo(Void... voids) {
        return PayInfoService.getPayInfo(this.payInfo);
    }

    protected void handleResponse(NetWorkResponse result) {
            // The dialog is dismissed before any branch, even when the activity is gone or there
            // is no callback.
            super.onPostExecute(result);
            ProgressDialogs.dismissProgress(progressDialog);
            // When the activity has finished or no callback was given, nothing is reported, but
            // isRunning is still reset below.
            if (isActivityAlive() && callback != null) {
                String errorMsg = StringUtils.toSafeString((Object) result.errorMsg);
                GetPayKeyResponse getPayKeyResponse = result.getBizData(GetPayKeyResponse.class);
                if (result.isSuccess && getPayKeyResponse != null) {

                    // Null fields become safe strings before parsing, so a missing value simply
                    // fails validation.
                    String channel = StringUtils.toSafeString((Object) getPayKeyResponse.pay_channel);
                    String type = StringUtils.toSafeString((Object) getPayKeyResponse.pay_type);
                    String payKey = StringUtils.toSafeString((Object) getPayKeyResponse.pay_sign);

                    PayType.PayChannel payChannel = PayType.parsePayChannel(channel);
                    PayType.Type payType = PayType.parsePayType(type);

                    //数据校验，支付渠道、支付方式或签名无效时不能进行支付
                    if (!isPayValid(payChannel, payType, payKey)) {
                        //支付参数错误
                        String msg = TextUtils.isEmpty(errorMsg) ? activityRef.get().getString(R.string.net_error) : errorMsg;
                        callback.onPayFailed(msg);
                    } else {
                        // Converts this module's channel and type into the pay module's own
                        // PayType, which PayActivity consumes.
                        PayInfo payInfo = new PayInfo();
                        if (payChannel == PayType.PayChannel.WFT && payType == PayType.Type.ZFB_WAP) {
                            payInfo.payType = new com.drarinor.paymodule.model.PayType(
                                    com.drarinor.paymodule.model.PayType.PayChannel.WFT
                                    , com.drarinor.paymodule.model.PayType.Type.ZFB_WAP);
                            payInfo.payKey = payKey;
                        }
                        //开始支付
                        PayActivity.start(activityRef.get(), payInfo, new PayListener() {
                            @Override
                            public void onPayResult(boolean isSuccess, String error) {
                                // The callback field is checked again because this listener runs
                                // later, after PayActivity reports its result.
                                if (callback != null) {
                                    if (isSuccess) {
                                        callback.onPaySuccess();
                                    } else {
                                        callback.onPayFailed(error);
                                    }
                                }
                            }
                        });
                    }

                } else {
                    // Reached when the request failed or returned no parsable biz data; the server
                    // message wins and net_error is the fallback.
                    String msg = TextUtils.isEmpty(errorMsg) ? activityRef.get().getString(R.string.net_error) : errorMsg;
                    //请求支付信息失败
                    callback.onPayFailed(msg);
                }
            }
            // Cleared as soon as the response is handled, while the payment screen may still be
            // open, so the flag covers only the fetch phase.
            isRunning = false;
    }

    /**
     * Alive means a reference exists, still holds an activity, and that activity is not finishing.
     */
    private boolean isActivityAlive() {
        return activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing();
    }

}
