/*
 * Asks the server off the UI thread whether a user is a merchant customer. Then, on the UI thread,
 * it shows a toast for a negative outcome and passes the Result to the optional listener.
 */
package com.cx580.paludina.functionModule.easeChat.model;

import android.os.AsyncTask;

import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.network.NetWorkResponse;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class MerchantCheckTask extends AsyncTask<Void, Void, Result> {
    private LoadCallback listener;
    private String userId;

    protected Result checkMerchant(Void... params) {
        NetWorkResponse response=ChatApi.isMerchantCustomer(this.userId);
        Map<String,String> body= GsonUtils.convertObject(response.bizData, new TypeToken<Map<String,String>>(){}.getType());
        // Only the string "1" under "isMerchantCustomer" counts; a missing body, a missing key or
        // any other value means not a merchant.
        boolean isMerchant=body!=null&&"1".equals(body.get("isMerchantCustomer"));
        Result result=new Result();
        // Success needs both a successful request and a merchant answer, so a non-merchant reply
        // is reported as a failure with the response's errorMsg, and the toast is shown.
        result.success=response.isSuccess&&isMerchant;
        result.message=response.errorMsg;
        return result;
    }

    protected void deliverResult(Result response){
        super.onPostExecute(response);
        if (!response.success) {
            ToastUtils.showToastQuick(response.message);
        }
        if (listener!=null){
            // The listener's onSuccess is called for failures too; callers must check
            // result.success.
            listener.onSuccess(response);
        }
    }

    protected void onPreExecute() {
        super.onPreExecute();
        if (listener!=null){
            listener.onStart();
        }
    }

    //后台线程
    @Override
    protected Result doInBackground(Void... voids) {
        return checkMerchant(voids);
    }

    //ui线程
    @Override
    protected void onPostExecute(Result response) {
        deliverResult(response);
    }

    public MerchantCheckTask(String userId, LoadCallback listener){
        this.listener=listener;
        this.userId=userId;
    }

}
