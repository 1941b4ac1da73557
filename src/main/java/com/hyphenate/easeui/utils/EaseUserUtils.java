/*
 * Keeps chat identity state for the UI layer and drives the chat SDK login. Profile lookups go
 * through the EaseUI profile provider, and the stored shop's head URL overrides the avatar of the
 * user whose name matches the shop; setUserAvatar and setUserNick render that result. login,
 * forceLogin and logout call EMClient and keep two shared records: the name and password saved in
 * PreferenceStore, read back by getEaseName and getEasePassword, and the soft-referenced login
 * status read by getLoginStatus. login consults that status to skip a second sign-in for the same
 * user.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarinor.applib.manager.PreferenceStore;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseLoginStatus;
import com.hyphenate.easeui.domain.EaseShop;
import com.hyphenate.easeui.domain.EaseUser;

import java.lang.ref.SoftReference;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.core.AsyncTask;

public class EaseUserUtils {
    /**
     * Shop whose head URL replaces the avatar of the user with the same name, compared ignoring
     * case. setEaseShop stores whatever easeShop.clone() returns.
     */
    private static EaseShop mEaseShop = new EaseShop();

    /**
     * Held only softly, so the garbage collector may clear it under memory pressure. After that,
     * getLoginStatus returns false and setLoginStatus(boolean) does nothing until
     * setLoginStatus(String, boolean) records a new status.
     */
    private static SoftReference<EaseLoginStatus> mLoginStatus;

    private final static String EASE_USER = "easeUser";

    private final static String EASE_PASSWORD = "easePassWord";

    static EaseUI.EaseUserProfileProvider userProvider;

    static {
        // Read once, when the class is initialized; a provider registered after that is not picked
        // up here.
        userProvider = EaseUI.getInstance().getUserProfileProvider();
    }

    /**
     * get EaseUser according username
     */
    public static EaseUser getUserInfo(String username){
        if(userProvider != null) {
            EaseUser eu = userProvider.getUser(username);
            // For example, with a shop named "shop01", a lookup of "SHOP01" gets the shop's head
            // URL as its avatar.
            if(username.equalsIgnoreCase(mEaseShop.getName())) {
                eu.setAvatar(mEaseShop.getHeadUrl());
            }
            return eu;
        }
        return null;
    }

    /**
     * set user avatar 
     */
    public static void setUserAvatar(final Context context, final String username, ImageView imageView, boolean isCxyShare){
        EaseUser user = getUserInfo(username);
        if(imageView == null) {
            return;
        }

        // An avatar that parses as an int is loaded as a drawable resource id. Any other string,
        // such as a URL, makes parseInt throw; the catch then loads it as a path, with disk
        // caching and a default placeholder. isCxyShare picks which default drawable is used.
        if(user != null && user.getAvatar() != null) {
            try {
                int avatarResId = Integer.parseInt(user.getAvatar());
                Glide.with(context).load(avatarResId).bitmapTransform(new CropCircleTransformation(context)).crossFade(1000).into(imageView);
            } catch (Exception e) {
                Glide.with(context).load(user.getAvatar()).bitmapTransform(new CropCircleTransformation(context)).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(isCxyShare ? R.drawable.ease_default_avatar : R.drawable.ease_default_user).crossFade(1000).into(imageView);
            }
        } else {
            Glide.with(context).load(isCxyShare ? R.drawable.ease_default_avatar : R.drawable.ease_default_user).bitmapTransform(new CropCircleTransformation(context)).crossFade(1000).into(imageView);
        }
    }
    
    
    /**
     * set user's nickname
     */
    public static void setUserNick(String username,TextView textView){
        if(textView != null){
            EaseUser user = getUserInfo(username);
            if(user != null && user.getNick() != null){
                textView.setText(user.getNick());
            }else{
                textView.setText(username);
            }
        }
    }

    public static void setEaseShop(EaseShop easeShop) {
        // Replaces the shop used by getUserInfo for all later lookups.
        mEaseShop = easeShop.clone();
    }

    public static void setLoginStatus(String username, boolean isLogined) {
        EaseLoginStatus easeLoginStatus = new EaseLoginStatus();
        easeLoginStatus.setName(username);
        easeLoginStatus.setLogined(isLogined);
        mLoginStatus = new SoftReference<EaseLoginStatus>(easeLoginStatus);
    }

    /**
     * Updates only an existing, uncleared record and keeps its name. With no record this is a
     * no-op.
     */
    public static void setLoginStatus(boolean isLogined) {
        if(mLoginStatus != null && mLoginStatus.get() != null) {
            EaseLoginStatus easeLoginStatus = mLoginStatus.get();
            easeLoginStatus.setLogined(isLogined);
            mLoginStatus = new SoftReference<EaseLoginStatus>(easeLoginStatus);
        }
    }

    /**
     * True only when a record exists, is still reachable and its name matches ignoring case; every
     * other case gives false.
     */
    public static boolean getLoginStatus(String username) {
        if(mLoginStatus != null && mLoginStatus.get() != null) {
            EaseLoginStatus easeLoginStatus = mLoginStatus.get();
            if(username.equalsIgnoreCase(easeLoginStatus.getName())) {
                return easeLoginStatus.isLogined();
            }
        }
        return false;
    }

    public static String getEaseName() {
        String currentUser = EMClient.getInstance().getCurrentUser();
        String easeUser = (String) PreferenceStore.get(EASE_USER, "");
        // A stored "user01" with current user "USER01" returns "user01". A name stored for another
        // account, or no current user, gives "".
        return easeUser.equalsIgnoreCase(currentUser) ? easeUser : "";
    }

    public static String getEasePassword() {
        String currentUser = EMClient.getInstance().getCurrentUser();
        String easeUser = (String) PreferenceStore.get(EASE_USER, "");
        // The password is handed out only under the same name check as getEaseName, so it is
        // withheld while the stored name differs from the current SDK user.
        return easeUser.equalsIgnoreCase(currentUser) ? (String) PreferenceStore.get(EASE_PASSWORD, "") : "";
    }

    public interface LoginStatusCallback {
        void success();
        void fail(String msg);
    }

    /**
     * 登录如果同一用户已经登录直接回调成功，不是同一用户执行登出，并且重新登录
     */
    public static void login(final String name, final String password, final LoginStatusCallback loginStatus) {
        // Empty input fails at once, on the caller's thread, with an empty message.
        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            if (loginStatus != null) {
                loginStatus.fail("");
            }
            return;
        }

        new AsyncTask<Void, Void, Void>() {

            boolean isLoginSuccess = false;

            String errorMsg = "";

            @Override
            protected Void doInBackground(Void... params) {
                String currentUser = "";
                try {
                    currentUser = EMClient.getInstance().getCurrentUser();
                } catch (Exception e) {
                    LogUtils.logError("", e);
                }

                // Names are compared ignoring case. A same-user match with the cached status true
                // stores the credentials and finishes without a network login. A same-user match
                // whose status is false falls through without a logout and is signed in again in
                // onPostExecute.
                if(name.equalsIgnoreCase(currentUser)) {
                    //已经登录成功,而且是同一用户
                    if (EaseUserUtils.getLoginStatus(name)) {
                        PreferenceStore.put(EASE_USER, name);
                        PreferenceStore.put(EASE_PASSWORD, password);
                        EMClient.getInstance().chatManager().loadAllConversations();
                        isLoginSuccess = true;
                        return null;
                    }
                } else {
                    try {
                        // A different user is signed out first, so the following login starts with
                        // no session. A failure here is only logged, and the login still goes
                        // ahead.
                        EMClient.getInstance().logout(true);
                    } catch (Exception e) {
                        LogUtils.logError("", e);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (isLoginSuccess) {
                    if (loginStatus != null) {
                        loginStatus.success();
                    }
                } else {
                    // Reached for every case not settled in the background, including after a
                    // logout; EMClient.login is started from onPostExecute.
                    try {
                        EMClient.getInstance().login(name, password, new EMCallBack() {
                            @Override
                            public void onSuccess() {
                                // Credential storage and loadAllConversations run in a new
                                // background task. success is delivered from that task's
                                // onPostExecute, after setLoginStatus has recorded the user as
                                // logged in.
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        PreferenceStore.put(EASE_USER, name);
                                        PreferenceStore.put(EASE_PASSWORD, password);
                                        EMClient.getInstance().chatManager().loadAllConversations();
                                        EaseUserUtils.setLoginStatus(name, true);
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                        if (loginStatus != null) {
                                            loginStatus.success();
                                        }
                                    }
                                }.execute();
                            }

                            @Override
                            public void onError(int i, String s) {
                                // fail is posted to the main thread, as success reaches it
                                // through a task's onPostExecute.
                                EaseUserUtils.setLoginStatus(name, false);
                                isLoginSuccess = false;
                                errorMsg = StringUtils.toSafeString(s);
                                if (loginStatus != null) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            loginStatus.fail(errorMsg);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onProgress(int i, String s) {

                            }
                        });
                    } catch (Exception e) {
                        // A synchronous exception from login reports fail with an empty message
                        // instead of an SDK message.
                        LogUtils.logError("", e);
                        if (loginStatus != null) {
                            loginStatus.fail("");
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * 强制重新登录不管是否是同一个用户
     */
    public static void forceLogin(final String name, final String password, final LoginStatusCallback loginStatus) {
        // Unlike login, empty input returns without calling the callback.
        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            return;
        }

        String currentUser = EMClient.getInstance().getCurrentUser();

        // Runs on the caller's thread, and only a different user is logged out first. There is no
        // cached-status shortcut, so the same user is signed in again whenever the input is
        // non-empty.
        if(!name.equalsIgnoreCase(currentUser)) {
            EMClient.getInstance().logout(true);
        }

        // These callbacks call the listener directly, on whatever thread the SDK uses for them,
        // without the main-thread posting that login does.
        EMClient.getInstance().login(name, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                PreferenceStore.put(EASE_USER, name);
                PreferenceStore.put(EASE_PASSWORD, password);
                EMClient.getInstance().chatManager().loadAllConversations();
                EaseUserUtils.setLoginStatus(name, true);
                if (loginStatus != null) {
                    loginStatus.success();
                }
            }

            @Override
            public void onError(int i, String s) {
                EaseUserUtils.setLoginStatus(name, false);
                if (loginStatus != null) {
                    loginStatus.fail(s);
                }
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    public static void logout() {
        // The stored credentials are cleared even when no user is signed in; the soft-referenced
        // login status is left as it is.
        if(!TextUtils.isEmpty(EMClient.getInstance().getCurrentUser())) {
            EMClient.getInstance().logout(true);
        }
        PreferenceStore.put(EASE_USER, "");
        PreferenceStore.put(EASE_PASSWORD, "");
    }
}
