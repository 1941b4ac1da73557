/*
 * Handles membership through background AsyncTasks: one loads the list of member types, the other
 * adds a customer as a member. Each calls UserApi off the UI thread, parses bizData with Gson
 * there, and hands a typed Result to the LoadCallback on the UI thread. A failure shows the server
 * message as a toast, and the callback still gets onSuccess. A successful add also broadcasts
 * EventAction.MEMBER_INFO_CHANGE so other screens can refresh.
 */
package com.cx580.paludina.functionModule.userCenter.task;

import android.os.AsyncTask;

import com.cx580.paludina.functionModule.notifyCenter.EventAction;
import com.cx580.paludina.functionModule.notifyCenter.NotifyHelper;
import com.cx580.paludina.functionModule.userCenter.model.Customer;
import com.cx580.paludina.functionModule.userCenter.model.MemberRank;
import com.cx580.paludina.functionModule.userCenter.model.UserApi;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.network.NetWorkResponse;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemberTask {

    /**
     * 加载会员类型
     *
     * @param callback
     */
    public static void loadMemberTypes(final LoadCallback callback) {
        AsyncTask<Void, Void, Result<List<MemberRank>>> task = new AsyncTask<Void, Void, Result<List<MemberRank>>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Result<List<MemberRank>> doInBackground(Void... params) {
                // bizData is parsed in two stages: first into a generic map, then its
                // "memberTypeList" entry into a List<MemberRank>.
                NetWorkResponse response = UserApi.viewMemberTypeList();
                List<MemberRank> dataList = null;
                if (response.isSuccess && response.bizData != null) {
                    Map<String, Object> bizData = GsonUtils.convertObject(response.bizData, new TypeToken<Map<String, Object>>() {
                    }.getType());
                    if (bizData != null && bizData.containsKey("memberTypeList")) {
                        dataList = GsonUtils.convertObject(bizData.get("memberTypeList"), new TypeToken<List<MemberRank>>() {
                        }.getType());
                    }
                }
                // result.data is never null. For example, a successful response with no
                // "memberTypeList" key gives success true with an empty list, and a failed
                // response gives success false with an empty list.
                if (dataList == null) {
                    dataList = new ArrayList<>();
                }

                Result<List<MemberRank>> result = new Result<>();
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                result.data = dataList;
                return result;
            }

            @Override
            protected void onPostExecute(Result<List<MemberRank>> result) {
                super.onPostExecute(result);
                if (!result.success) {
                    ToastUtils.showToastQuick(result.message);
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        };
        task.execute();
    }


    /**
     * 加入会员
     *
     * @param customer
     * @param callback
     */
    public static void addMember(final Customer customer, final LoadCallback callback) {
        // A null customer makes the call a no-op: no request is made and the callback is not
        // invoked.
        if (customer == null) {
            return;
        }
        AsyncTask<Void, Void, Result<String>> task = new AsyncTask<Void, Void, Result<String>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Result<String> doInBackground(Void... params) {
                NetWorkResponse response = UserApi.addMchMember(customer);
                // The customerId stays an empty string when the request fails or bizData does not
                // parse into a map, so callers get "" rather than null.
                String customerId = "";
                if (response.isSuccess) {
                    Map<String, String> map = GsonUtils.convertObject(response.bizData, new TypeToken<Map<String, String>>() {
                    }.getType());
                    if (map != null) {
                        customerId = StringUtils.toSafeString(map.get("customerId"));
                    }
                }

                Result<String> result = new Result<>();
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                result.data = customerId;
                return result;
            }

            @Override
            protected void onPostExecute(Result<String> result) {
                super.onPostExecute(result);
                // The change event is posted only on success and before the callback, so listeners
                // are notified even when no callback was passed.
                if (result.success) {
                    NotifyHelper.postAction(EventAction.MEMBER_INFO_CHANGE);
                } else {
                    ToastUtils.showToastQuick(result.message);
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        };
        task.execute();
    }

}
