/*
 * Runs each payment-type call from PayTypeApi on an AsyncTask. The request goes out in
 * doInBackground, its NetWorkResponse is copied into a Result, and onPostExecute handles it on the
 * main thread, showing the server's errorMsg as a toast on failure. fetchPayTypes and savePayType
 * report to a LoadCallback, calling onStart before the request and onSuccess afterwards whether or
 * not the call succeeded, so callers must check result.success. updatePayTypeOpen and savePaySort
 * take no callback and only toast on failure.
 */
package com.cx580.paludina.functionModule.payment;

import android.os.AsyncTask;

import com.cx580.paludina.functionModule.notifyCenter.EventAction;
import com.cx580.paludina.functionModule.notifyCenter.NotifyHelper;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.network.NetWorkResponse;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 支付方法
 */
public class PayTypeTasks {

    /**
     * 查询支付方式列表
     */
    public static void fetchPayTypes(LoadCallback callback){
        // The anonymous task captures callback; a null callback simply skips the onStart and
        // onSuccess calls.
        new AsyncTask<Void, Void, Result<List<PayTypeParent>>>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(callback != null){
                    callback.onStart();
                }
            }

            @Override
            protected Result<List<PayTypeParent>> doInBackground(Void... params) {
                //调用API
                NetWorkResponse response = PayTypeApi.getPayList();
                // Stays null unless the call succeeded and bizData holds paymentTypeConfigList;
                // every other case becomes an empty list below, so result.data is never null.
                List<PayTypeParent> payTypeParentList = null;
                if(response.isSuccess && response.bizData != null){
                    // bizData is read as a map keyed by field name, and the raw list value is then
                    // converted through GsonUtils with a TypeToken, which keeps the generic
                    // List<PayTypeParent> type for the conversion.
                    Map<String, Object> dataMap = (Map)response.bizData;
                    if(dataMap.containsKey("paymentTypeConfigList")){
                        Object payTypeDataObj = dataMap.get("paymentTypeConfigList");
                        Type type = new TypeToken<List<PayTypeParent>>() {
                        }.getType();
                        payTypeParentList = (List<PayTypeParent>) GsonUtils.convertObject(payTypeDataObj, type);
                    }
                }
                if(payTypeParentList == null){
                    payTypeParentList = new ArrayList<>();
                }

                Result<List<PayTypeParent>> result = new Result<>();
                // success and message come straight from the response, so a failed call still
                // yields a Result, with an empty data list.
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                result.data = payTypeParentList;
                return result;
            }

            @Override
            protected void onPostExecute(Result<List<PayTypeParent>> result) {
                super.onPostExecute(result);
                if (!result.success) {
                    ToastUtils.showToastQuick(result.message);
                }

                if (callback != null) {
                    // This is reached for failed calls too, after the toast.
                    callback.onSuccess(result);
                }
            }
        }.execute();
    }

    /**
     * 保存支付方式
     */
    public static void savePayType(boolean isUpdate, PayType payType, LoadCallback callback){
        // A null payType returns before any task starts, so the callback gets neither onStart nor
        // onSuccess.
        if(payType == null){
            return;
        }

        new AsyncTask<Void, Void, Result<String>>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(callback != null){
                    callback.onStart();
                }
            }

            @Override
            protected Result<String> doInBackground(Void... params) {
                //调用API
                NetWorkResponse response = PayTypeApi.savePayType(isUpdate, payType);

                // Nothing is read from the response body; only the success flag and error message
                // are passed on.
                Result<String> result = new Result<>();
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                return result;
            }

            @Override
            protected void onPostExecute(Result<String> result) {
                super.onPostExecute(result);
                // On success PAY_TYPE_INFO_CHANGE is posted so subscribers can reload; on failure
                // only the toast is shown, and the callback gets the result either way.
                if (result.success) {
                    NotifyHelper.postAction(EventAction.PAY_TYPE_INFO_CHANGE);
                }else{
                    ToastUtils.showToastQuick(result.message);
                }

                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }.execute();
    }

    /**
     * 更新支付方式启用状态
     */
    public static void updatePayTypeOpen(PayType payType){
        if(payType == null){
            return;
        }

        new AsyncTask<Void, Void, Result<String>>(){
            @Override
            protected Result<String> doInBackground(Void... params) {
                //调用API
                PayType tmpPayType = new PayType();
                // Sends a fresh PayType that carries only the open state and paymentId through the
                // update API, so no other field of the tapped item is part of the request.
                tmpPayType.setOpen(payType.isOpen());
                tmpPayType.paymentId = payType.paymentId;
                NetWorkResponse response = PayTypeApi.savePayType(true, tmpPayType);

                Result<String> result = new Result<>();
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                return result;
            }

            @Override
            protected void onPostExecute(Result<String> result) {
                super.onPostExecute(result);
                // No event is posted here, unlike savePayType; on failure the toast is the only
                // reaction, and the caller's PayType keeps the state it was given.
                if (!result.success) {
                    ToastUtils.showToastQuick(result.message);
                }
            }
        }.execute();
    }

    /**
     * 更新支付方式排序
     */
    public static void savePaySort(List<PayTypeParent> payTypeParents){
        if(payTypeParents == null){
            return;
        }

        // The whole group list, including the sortNo values the caller assigned, is sent in one
        // request read on the background thread.
        new AsyncTask<Void, Void, Result<String>>(){
            @Override
            protected Result<String> doInBackground(Void... params) {
                //调用API
                NetWorkResponse response = PayTypeApi.updatePaySort(payTypeParents);

                Result<String> result = new Result<>();
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                return result;
            }

            @Override
            protected void onPostExecute(Result<String> result) {
                super.onPostExecute(result);
                if (!result.success) {
                    ToastUtils.showToastQuick(result.message);
                }
            }
        }.execute();
    }
}
