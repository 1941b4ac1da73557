/*
 * Runs two statistics requests on background threads: loadTongJi fetches report counts into a
 * TongJiModel, and reportTongJi requests an export for a begin and end time. Both wrap the
 * response's isSuccess, errorMsg and data in a Result, toast errorMsg on failure, and then pass
 * the Result to onSuccess.
 */
package com.cx580.paludina.functionModule.launch.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.cx580.paludina.functionModule.launch.model.LaunchApi;
import com.cx580.paludina.functionModule.launch.model.TongJiModel;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.network.NetWorkResponse;
import com.google.gson.reflect.TypeToken;

/**
 * 统计相关的加载器
 */
public class StatisticsLoader {

    /**
     * 加载统计
     * @param callback
     */
    public static void loadTongJi(LoadCallback callback){
        new AsyncTask<Void, Void, Result<TongJiModel>>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(callback != null){
                    callback.onStart();
                }
            }

            @Override
            protected Result<TongJiModel> doInBackground(Void... params) {
                NetWorkResponse response = LaunchApi.fetchReportCount();
                TongJiModel tongJiModel = null;
                // Conversion is attempted only for a successful response with a body. Any other
                // case yields a new TongJiModel; for example, a failure gives success false, an
                // empty model and a toast.
                if(response.isSuccess && response.bizData != null){
                    tongJiModel = GsonUtils.convertObject(response.bizData, new TypeToken<TongJiModel>(){}.getType());
                }
                if(tongJiModel == null){
                    tongJiModel = new TongJiModel();
                }
                Result<TongJiModel> res = new Result<>();
                res.success = response.isSuccess;
                res.message = response.errorMsg;
                res.data = tongJiModel;
                return res;
            }

            @Override
            protected void onPostExecute(Result<TongJiModel> res) {
                super.onPostExecute(res);
                if(!res.success){ ToastUtils.showToastQuick(res.message);}
                if(callback != null){
                    callback.onSuccess(res);
                }
            }
        }.execute();
    }

    /**
     * 导出报表数据.
     * @param beginTimeStr 开始时间
     * @param endTimeStr 结束时间
     * @param callback 回调
     */
    public static void reportTongJi(String beginTimeStr, String endTimeStr, LoadCallback callback){
        // If either time is empty, the method returns before any task, so the callback gets
        // neither onStart nor onSuccess.
        if(TextUtils.isEmpty(beginTimeStr) ||
                TextUtils.isEmpty(endTimeStr)){
            return;
        }
        new AsyncTask<Void, Void, Result<Object>>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(callback != null){
                    callback.onStart();
                }
            }

            @Override
            protected Result<Object> doInBackground(Void... params) {
                NetWorkResponse response =
                        LaunchApi.exportCountExcel(beginTimeStr, endTimeStr);
                Result<Object> res = new Result<>();
                res.success = response.isSuccess;
                res.message = response.errorMsg;
                // data is the raw bizData, unconverted, and can be null when the export fails.
                res.data = response.bizData;
                return res;
            }
            @Override
            protected void onPostExecute(Result<Object> res) {
                super.onPostExecute(res);
                if(!res.success){ ToastUtils.showToastQuick(res.message);}
                if(callback != null){
                    callback.onSuccess(res);
                }
            }
        }.execute();
    }
}
