/*
 * Fetches the manager totals on a background thread and delivers them as a Result holding a
 * ManagerVO that is never null. A missing or unparseable body is replaced by a new empty
 * ManagerVO. On failure errorMsg is toasted, and the callback still receives the Result with
 * success false.
 */
package com.cx580.paludina.functionModule.launch.task;

import android.os.AsyncTask;

import com.cx580.paludina.functionModule.launch.model.LaunchApi;
import com.cx580.paludina.functionModule.launch.model.ManagerVO;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.network.NetWorkResponse;
import com.google.gson.reflect.TypeToken;

public class ManagerLoader {

    public static void loadManagerInfo(LoadCallback callback) {
        new AsyncTask<Void, Void, Result<ManagerVO>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Result<ManagerVO> doInBackground(Void... params) {
                NetWorkResponse response = LaunchApi.fetchManageTotal();
                // Conversion is attempted even when the request failed. Whatever it yields, null
                // included, is replaced below. For example, a failure gives an empty ManagerVO
                // with success false.
                ManagerVO managerVO = GsonUtils.convertObject(response.bizData, new TypeToken<ManagerVO>(){}.getType());
                if(managerVO == null){
                    managerVO = new ManagerVO();
                }
                Result<ManagerVO> res = new Result<>();
                res.success = response.isSuccess;
                res.message = response.errorMsg;
                res.data = managerVO;
                return res;
            }

            @Override
            protected void onPostExecute(Result<ManagerVO> res) {
                super.onPostExecute(res);
                if (!res.success) {
                    ToastUtils.showToastQuick(res.message);
                }
                if (callback != null) {
                    callback.onSuccess(res);
                }
            }
        }.execute();
    }
}
