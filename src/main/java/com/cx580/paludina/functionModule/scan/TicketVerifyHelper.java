/*
 * Resolves a ticket code to an order and opens that order's web page. verifyTicket runs the lookup
 * on an AsyncTask. onPreExecute calls the callback's onStart, and the background step calls
 * TicketVerifyApi.checkTicket and packs success, message and order id into a Result. On the main
 * thread the order page is opened or the error is shown as a toast, then the Result goes to
 * callback.onSuccess. handleScanResult opens URL-shaped scan results directly and treats anything
 * else as a ticket code.
 */
package com.cx580.paludina.functionModule.scan;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.network.NetWorkResponse;
import com.drarinor.webview.common.BaseWebViewManager;

import java.util.Map;

public class TicketVerifyHelper {

    /**
     * 处理扫码采集到的码
     */
    public static void handleScanResult(Activity activity, String scanResult) {

        // Empty or null scan results are dropped without any feedback.
        if (TextUtils.isEmpty(scanResult)) {
            return;
        }
        if (StringUtils.isUrl(scanResult)) {
            BaseWebViewManager.openPage(activity, scanResult);// 打开url
        } else {
            // 订单消费码核销
            TicketVerifyHelper.verifyTicket(activity, scanResult, new LoadingCallback(activity) {

                @Override
                public void onSuccess(Object data) {
                    super.onSuccess(data);
                }

            });
        }
    }

    public static void openOrderDetail(String orderId, Activity activity) {
        String url = AppSettingKeys.getSettingValue("orderConsumeUrl");
        // Picks the separator by whether the base address already has a query: "base" becomes
        // "base?orderId=7", while "base?a=1" becomes "base?a=1&orderId=7".
        url += (url.contains("?") ? "&" : "?") + "orderId=" + orderId;
        BaseWebViewManager.openPage(activity, url);
    }

    /**
     * 消费码核销
     */
    public static void verifyTicket(final Activity activity, final String consumeCode, final LoadCallback callback) {
        AsyncTask async = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                return requestOrder((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                handleResult((Result) result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (null != callback) {
                    callback.onStart();
                }
            }

            protected Result requestOrder(Void... voids) {
                // 先通过消费码查询该核销码的订单ID
                NetWorkResponse response = TicketVerifyApi.checkTicket(consumeCode);
                // Stays empty when the request fails; the failure branch in handleResult never
                // reads it.
                String orderId = "";
                if (response.isSuccess) {
                    Map bizApiData = (Map) response.bizData;
                    orderId = StringUtils.toTrimmedString(bizApiData.get("orderId"));
                }
                Result result = new Result();
                // Success and message are copied whatever the outcome, so handleResult can toast
                // the server's error text.
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                result.data = orderId;
                return result;
            }

            protected void handleResult(Result result) {
                super.onPostExecute(result);
                // The activity may have closed while the request ran; in that case nothing is
                // opened or shown and the callback is not called.
                if (!AppUtils.isActivityAlive(activity)) {
                    return;
                }
                if (result.success) {
                    String orderId = (String) result.data;
                    openOrderDetail(orderId, activity);
                } else {
                    String msg = result.message;
                    ToastUtils.showToast(msg);
                }
                // onSuccess is called for failures too, so callers must check result.success
                // themselves.
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }

        };
        async.execute(new Void[0]);
    }

}
