/*
 * Runs each ServiceItemApi call on an AsyncTask, turning the NetWorkResponse into a Result with a
 * success flag and error message, which onPostExecute delivers on the main thread. A failed call
 * shows a toast. loadParentItems also parses the category list. saveServiceItem posts
 * SERVICE_ITEM_INFO_CHANGE on success, which makes the list activity reload. updateOpenState skips
 * callback.onStart, and updateSortNo takes no callback at all.
 */
package com.cx580.paludina.functionModule.serviceItem;

import android.os.AsyncTask;

import com.cx580.paludina.functionModule.notifyCenter.EventAction;
import com.cx580.paludina.functionModule.notifyCenter.NotifyHelper;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.network.NetWorkResponse;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServiceItemTasks {

    /**
     * 读取父项目以及子项目.
     */
    public static void loadParentItems(final LoadCallback callback) {
        // onPreExecute runs on the UI thread before the background work, so callback.onStart fires
        // before the request is made.
        new AsyncTask<Void, Void, Result>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Result doInBackground(Void... params) {
                // 接口请求.
                NetWorkResponse response = ServiceItemApi.fetchParentItems();

                // 回包解析.
                List<ServiceItemParent> result = null;
                // bizData is first read as a generic map, and only its "mchBasisProjectTypeList"
                // entry is converted again into typed categories; other fields are ignored.
                if (response.isSuccess && response.bizData != null) {
                    Map<String, Object> map = GsonUtils.convertObject(response.bizData, new
                            TypeToken<Map<String, Object>>() {
                    }.getType());
                    if (map != null && map.containsKey("mchBasisProjectTypeList")) {
                        result = GsonUtils.convertObject(map.get("mchBasisProjectTypeList"),
                                new TypeToken<List<ServiceItemParent>>() {}.getType());
                    }
                }

                // data is never null: a failed request or a missing key yields an empty list.
                if (result == null) {
                    result = new ArrayList<>();
                }

                Result taskResult = new Result();
                // success mirrors only the network flag, so a successful response without the list
                // key reports success with an empty list.
                taskResult.success = response.isSuccess;
                taskResult.message = response.errorMsg;
                taskResult.data = result;
                return taskResult;
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                // The toast is shown here because onPostExecute runs on the main thread.
                if (!result.success) {
                    ToastUtils.showToastQuick(result.message);
                }

                if (callback != null) {
                    // onSuccess is called even on failure, so callers must check result.success
                    // themselves.
                    callback.onSuccess(result);
                }
            }
        }.execute();
    }

    /**
     * 保存服务项目.
     */
    public static void saveServiceItem(final boolean isUpdate, final ServiceItem item, final
    LoadCallback callback) {
        // A null item returns before any task starts, so the callback gets neither onStart nor
        // onSuccess.
        if (item == null) {
            return;
        }

        new AsyncTask<Void, Void, Result>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Result doInBackground(Void... params) {
                NetWorkResponse response = ServiceItemApi.saveServiceItem(isUpdate, item);

                Result result = new Result();
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                if (result.success) {
                    // Posting this event is what makes the list activity reload after a save.
                    NotifyHelper.postAction(EventAction.SERVICE_ITEM_INFO_CHANGE);
                } else {
                    ToastUtils.showToastQuick(result.message);
                }

                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }.execute();
    }

    /**
     * 更新开启状态.
     */
    public static void updateOpenState(final ServiceItem serviceItem, final LoadCallback
            callback) {
        if (serviceItem == null) {
            return;
        }

        new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                // Only the open flag and projectId are copied into a new ServiceItem, so the
                // request sends these two values rather than the whole item.
                ServiceItem temp = new ServiceItem();
                temp.setOpen(serviceItem.isOpen());
                temp.projectId = serviceItem.projectId;
                // Goes through the edit API but posts no change event, so the list keeps its local
                // state instead of reloading.
                NetWorkResponse response = ServiceItemApi.saveServiceItem(true, temp);

                Result result = new Result();
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                // The failure toast is shown here, while reverting the switch is left to the
                // caller's callback.
                if (!result.success) {
                    ToastUtils.showToastQuick(result.message);
                }

                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }.execute();
    }

    /**
     * 更新服务排序.
     */
    public static void updateSortNo(final List<ServiceItemParent> parentList) {
        if (parentList == null) {
            return;
        }

        new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                // The whole category list is sent in one request.
                NetWorkResponse response = ServiceItemApi.updateSortNo(parentList);

                Result result = new Result();
                result.success = response.isSuccess;
                result.message = response.errorMsg;
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                super.onPostExecute(result);
                // With no callback, a failure only shows a toast and the caller's local order is
                // not rolled back.
                if (!result.success) {
                    ToastUtils.showToastQuick(result.message);
                }
            }
        }.execute();
    }
}
