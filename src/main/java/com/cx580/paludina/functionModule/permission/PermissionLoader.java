/*
 * Runs the two permission requests off the main thread with AsyncTask. onPreExecute calls
 * callback.onStart, doInBackground makes the request and builds a Result, and onPostExecute
 * reports the Result back on the main thread. The role request only returns the response data. The
 * merchant request also writes the function-permission list and the merchant permission type into
 * PermissionManager, then broadcasts a change event.
 */
package com.cx580.paludina.functionModule.permission;

import android.os.AsyncTask;

import com.cx580.paludina.functionModule.notifyCenter.EventAction;
import com.cx580.paludina.functionModule.notifyCenter.NotifyHelper;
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

public class PermissionLoader {

    public PermissionLoader() {

    }

    /**
     * The callback may be null. When given, onStart runs before the request and onSuccess gets the
     * Result whether the request succeeded or failed, so callers must check result.success.
     */
    public static void loadRolePermissions(final LoadCallback callback) {
        new AsyncTask<Void, Void, Result>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Result doInBackground(Void... args) {
                return fetchRoleResult(args);
            }

            @Override
            protected void onPostExecute(Result result) {
                // AsyncTask runs this on the main thread, so the toast and the callback run there
                // too.
                handleResult(result);
            }

            protected Result fetchRoleResult(Void... args) {
                NetWorkResponse res = PermissionApi.getRolePermissions();

                List<Permission> result = null;
                if (res.isSuccess && res.bizData != null) {
                    result = (List<Permission>) GsonUtils.convertObject(res.bizData, new TypeToken<List<Permission>>() {
                    }.getType());
                }

                if (result == null) {
                    result = new ArrayList<>();
                }

                Result data = new Result();
                // The Result carries the response's success flag and error message, and bizData
                // unparsed, so the callback receives the raw server data.
                data.success = res.isSuccess;
                data.message = res.errorMsg;
                data.data = res.bizData;
                return data;
            }


            protected void handleResult(Result result) {
                super.onPostExecute(result);
                // On failure the server's error message is toasted, and then the callback still
                // fires.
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
     * Loads the merchant's function permissions and permission type, stores both in
     * PermissionManager, and notifies listeners on success.
     */
    public static void loadMchPermissions(final LoadCallback callback) {

        new AsyncTask<Void, Void, Result>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Result doInBackground(Void... args) {
                return fetchMchResult(args);
            }

            @Override
            protected void onPostExecute(Result result) {
                handleResult(result);
            }

            protected Result fetchMchResult(Void... args) {
                NetWorkResponse res = PermissionApi.getAllPermissions();

                List<Permission> result = null;
                String mchPermission = "";
                if (res.isSuccess && res.bizData != null) {
                    // bizData is read as a map. For example
                    // {"mchPermission":"2","functionPermissions":[{"permissionKey":"verify"}]}
                    // stores the type "2", so isMchPermissionType is true, and a one-item list, so
                    // only verify is granted.
                    Map<String, Object> map = (Map<String, Object>) GsonUtils.convertObject(res.bizData, new TypeToken<Map<String, Object>>() {
                    }.getType());
                    if (map != null && map.containsKey("mchPermission")) {
                        mchPermission = StringUtils.toSafeString(map.get("mchPermission"));
                    }
                    if (map != null && map.containsKey("functionPermissions")) {
                        result = (List<Permission>) GsonUtils.convertObject(map.get("functionPermissions"), new TypeToken<List<Permission>>() {
                        }.getType());
                    }
                }

                // A successful response without functionPermissions still saves an empty list, and
                // hasPermission treats an empty list as granting every key.
                if (result == null) {
                    result = new ArrayList<>();
                }

                // Runs on the background thread. A failed request keeps the stored permission list,
                // so a network error does not lift the user's restrictions, and stores an empty
                // mchPermission, so isMchPermissionType returns false.
                if (res.isSuccess) {
                    PermissionManager.savePermissions(result);
                }
                PermissionManager.setMchPermission(mchPermission);

                Result data = new Result();
                data.success = res.isSuccess;
                data.message = res.errorMsg;
                data.data = res.bizData;
                return data;
            }


            protected void handleResult(Result result) {
                super.onPostExecute(result);
                // Listeners are notified only on success, when the stored list was replaced.
                if (result.success) {
                    NotifyHelper.postAction(EventAction.PERMISSIONS_INFO_CHANGE);
                }
                if (callback != null) {
                    // The callback gets the Result on both success and failure; unlike the role
                    // path, no error toast is shown here.
                    callback.onSuccess(result);
                }
            }

        }.execute();


    }


}
