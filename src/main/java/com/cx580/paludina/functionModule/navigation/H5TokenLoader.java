/*
 * Fetches an H5 token for the signed-in user's phone number off the UI thread and hands it to a
 * LoadCallback. The background step wraps the outcome in a Result whose data holds the token
 * string. It stores that Result back into the response's bizData. The UI step shows the error
 * message as a long toast on failure, then calls onSuccess with that Result either way, so callers
 * must check Result.success themselves.
 */
package com.cx580.paludina.functionModule.navigation;

import android.os.AsyncTask;

import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.network.NetWorkResponse;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class H5TokenLoader {
    public static void loadH5Token(final LoadCallback callback){
        // With no callback the result would have nowhere to go, so no request is made.
        if(callback == null) {
            return;
        }
        new AsyncTask<Void, Void, NetWorkResponse>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected NetWorkResponse doInBackground(Void... params) {
                NetWorkResponse response = ProfessionApi.getH5Token(UserSession.getCurrentUser().getTelephone());
                Result apiResult = new Result();
                apiResult.success = response.isSuccess;
                apiResult.message = response.errorMsg;
                if(response.isSuccess) {
                    Map<String, String> map = (Map<String, String>) GsonUtils.convertObject(response.bizData, new TypeToken<Map<String, String>>() {}.getType());
                    if (map != null) {
                        // Data stays null when the call succeeds but the converted map is null.
                        apiResult.data = StringUtils.toSafeString(map.get("h5Token"));
                    }
                }
                // Replacing bizData means onPostExecute and the callback receive the Result, not
                // the raw server data.
                response.bizData = apiResult;
                return response;
            }

            @Override
            protected void onPostExecute(NetWorkResponse netWorkResponse) {
                super.onPostExecute(netWorkResponse);
                if(!netWorkResponse.isSuccess){
                    ToastUtils.showLongToast(netWorkResponse.errorMsg);
                }
                if (callback != null) {
                    callback.onSuccess(netWorkResponse.bizData);
                }
            }
        }.execute();
    }
}
