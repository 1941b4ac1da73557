/*
 * Runs account operations off the UI thread with AsyncTask: login, requesting a verification code,
 * and resetting a password. Each one calls UserApi in the background and reports to a LoadCallback
 * on the UI thread. Login goes through LoginTask in three steps: it authenticates to get a userId
 * and token, stores them in UserSession, then fetches the full profile to set the current shop,
 * the store cache and the permissions. The static LoginTask.inProgress flag is set before the work
 * starts and cleared at the very end. login() reads it and refuses to start a second login while
 * one is running.
 */
package com.cx580.paludina.functionModule.userCenter.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.common.support.JumpHelper;
import com.cx580.paludina.functionModule.notifyCenter.NotifyHelper;
import com.cx580.paludina.functionModule.permission.PermissionManager;
import com.cx580.paludina.functionModule.store.model.Store;
import com.cx580.paludina.functionModule.store.model.StoreCache;
import com.cx580.paludina.functionModule.userCenter.model.User;
import com.cx580.paludina.functionModule.userCenter.model.UserApi;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.cx580.paludina.functionModule.webview.JsCommandHandler;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.network.NetWorkResponse;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 用户账户Api 执行远程操作调用 ：调用接口请求  ，缓存操作
 *
 */
public class AccountApi {

    public static void login(String accountNo, String password, LoadCallback callback) {
        // If the account, password or callback is empty or null, the request is dropped silently:
        // no task starts and the callback never hears about it.
        if (TextUtils.isEmpty(accountNo) || TextUtils.isEmpty(password) || callback == null) {
            return;
        }
        // A login requested while another is running is also ignored without a callback.
        // onPreExecute sets the flag synchronously inside execute(), so a second call from the UI
        // thread sees it at once.
        if (!LoginTask.inProgress) {
            new LoginTask(accountNo, password, callback).execute();
        }
    }

    /**
     * 请求获取验证码的接口
     * @param accountNo
     */
    public static void requestVerifyCode(final String accountNo, final LoadCallback callback) {
        AsyncTask<Void, Void, Result<Object>> task = new AsyncTask<Void, Void, Result<Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Result<Object> doInBackground(Void... params) {
                // The response is mapped into a Result field by field, and bizData is passed on
                // unchanged as result.data.
                NetWorkResponse netWorkResponse = UserApi.requestVerifyCode(accountNo);
                Result<Object> result = new Result<>();
                result.success = netWorkResponse.isSuccess;
                result.message = netWorkResponse.errorMsg;
                result.data = netWorkResponse.bizData;
                return result;
            }

            @Override
            protected void onPostExecute(Result<Object> result) {
                super.onPostExecute(result);
                // On failure the server message is toasted, but the callback still gets onSuccess;
                // callers must read result.success to tell the outcomes apart.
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
     * 密码重置的接口
     * @param accountNo
     */
    public static void resetPassword(final String accountNo, final String verifyCode,final String newPassword,final LoadCallback callback) {
        AsyncTask<Void, Void, Result<Object>> task = new AsyncTask<Void, Void, Result<Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected Result<Object> doInBackground(Void... params) {
                // The account, verification code and new password go to the server together;
                // nothing is stored locally.
                NetWorkResponse netWorkResponse = UserApi.resetPassword(accountNo,verifyCode,newPassword);
                Result<Object> result = new Result<>();
                result.success = netWorkResponse.isSuccess;
                result.message = netWorkResponse.errorMsg;
                result.data = netWorkResponse.bizData;
                return result;
            }

            @Override
            protected void onPostExecute(Result<Object> result) {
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
     * 请求登值入接口
     * 1. 鉴权，获取UserID和Token
     * 2. 数据同步，获取远程用户信息
     */
    public static class LoginTask extends AsyncTask<Void, Void, NetWorkResponse> {
        /**
         * This flag is shared by every LoginTask instance and is the only guard against concurrent
         * logins.
         */
        public static boolean inProgress = false;

        private String accountNo;
        private String password;
        private boolean accountChanged = false;     // 账户信息是否有更换
        private LoadCallback callback;

        public LoginTask(String accountNo, String password, LoadCallback callback) {
            this.accountNo = accountNo;
            this.password = password;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            inProgress = true;
            // The callback is used without a null check; login() guarantees it is non-null, so a
            // task built directly with a null callback would throw here.
            callback.onStart();
        }

        @Override
        protected NetWorkResponse doInBackground(Void... params) {
            String oldAccountNo = UserSession.getCurrentUser().getAccountNo();
            // The account counts as changed only when a previous account number exists and differs
            // from the new one. For example, a previous "A" and a new "B" give true, while an
            // empty previous account gives false even for "B".
            accountChanged = TextUtils.isEmpty(oldAccountNo) ? false : !accountNo.equals(oldAccountNo);
            NetWorkResponse loginResult = UserApi.login(accountNo, password);
            if (loginResult.isSuccess) {
                String token = "";
                String userId = "";
                // bizData is expected to be a Map holding "token" and "userId". If it is null,
                // both stay empty strings and the empty values are still stored in the session.
                Map userIdAndToken = (Map) loginResult.bizData;
                if (userIdAndToken != null) {
                    token = StringUtils.toSafeString(userIdAndToken.get("token"));
                    userId = StringUtils.toSafeString(userIdAndToken.get("userId"));
                }

                User authUser = new User();
                authUser.setAccountNo(accountNo);
                authUser.setUserId(userId);
                authUser.setToken(token);
                // The auth-only user is stored before viewUser runs, so the session already holds
                // the new token and userId during the profile request. It stays stored even if
                // that request fails.
                UserSession.setUser(authUser);  // 先缓存UserId和Token

                NetWorkResponse userInfoResult = UserApi.viewUser(userId);
                if (userInfoResult.isSuccess) {
                    // The parsed profile is not trusted for credentials: the account number,
                    // userId and token are overwritten with the login values. If parsing yields
                    // null, a user holding only those three values is stored.
                    User user = GsonUtils.convertObject(userInfoResult.bizData, new TypeToken<User>() {
                    }.getType());
                    if (user == null) {
                        user = new User();
                    }
                    user.setAccountNo(accountNo);
                    user.setUserId(userId);
                    user.setToken(token);
                    UserSession.setUser(user);

                    // The profile's shopId becomes the app-wide current shop and seeds a fresh
                    // Store in StoreCache, before the permissions are saved.
                    MainApplication.currentShopId = user.shopId;

                    //  Store初始化
                    Store store = new Store();
                    store.shopId = user.shopId;
                    StoreCache.saveStore(store);

                    //  权限初始化
                    PermissionManager.savePermissions(user.getPermissions());
                } else {
                    // A failed profile fetch turns the whole login into a failure carrying the
                    // profile error message, although UserSession keeps the auth-only user.
                    loginResult.isSuccess = false;
                    loginResult.errorMsg = userInfoResult.errorMsg;
                }
            }
            return loginResult;
        }

        @Override
        protected void onPostExecute(NetWorkResponse isSuccess) {
            super.onPostExecute(isSuccess);
            // The callback receives only the boolean outcome, not the response. The JS bridge is
            // told the same outcome on success and on failure.
            callback.onSuccess(isSuccess.isSuccess);
            JsCommandHandler.completeLogin(isSuccess.isSuccess);
            if (!isSuccess.isSuccess) {
                ToastUtils.showToastQuick(isSuccess.errorMsg);
            } else {
                // The side effects that follow run only after a successful login: a login
                // notification carrying accountChanged, an IM account sync, and a jump to the home
                // screen when the account switched and the session is still logged in.
                NotifyHelper.postLogin(isSuccess.isSuccess, accountChanged);

                UserSession.syncImAccount();

                // 账户变化，回首页
                if (accountChanged && UserSession.isLoggedIn()) {
                    JumpHelper.openHome(null);
                }
            }
            // Clearing the flag last lets a new login start only after every callback and side
            // effect of this one has run.
            inProgress = false;
        }
    }

}
