/*
 * Sends a RechargeModel to the server through RechargeApi.addMerchantUser on an AsyncTask. It
 * calls callback.onStart before the request and callback.onSuccess after it, with the outcome in
 * result.success. A failure message is toasted on the main thread whether or not a callback is
 * given.
 */
package com.cx580.paludina.functionModule.recharge;

import android.os.AsyncTask;

import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.network.NetWorkResponse;

/**
 * 充值提交
 */
public class RechargeSubmitter {

    /**
     * 提交充值
     *
     * @param model    充值实体类
     * @param callback 回调
     */
    public static void submitRecharge(final RechargeModel model, final LoadCallback callback) {
        // A null model returns at once, without starting a task or calling the callback.
        if (model == null)
            return;
        new AsyncTask<Void, Void, Result<String>>() {
            @Override
            protected Result<String> doInBackground(Void... params) {
                NetWorkResponse response = RechargeApi.addMerchantUser(model);
                Result<String> result = new Result<>();
                result.success = response.isSuccess;
                // No data is set; the Result carries only the success flag and the server message.
                result.message = response.errorMsg;
                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null)
                    callback.onStart();
            }

            @Override
            protected void onPostExecute(Result<String> result) {
                super.onPostExecute(result);
                if (!result.success) {
                    ToastUtils.showToastQuick(result.message);
                }
                if (callback != null)
                    callback.onSuccess(result);
            }
        }.execute();
    }
}
