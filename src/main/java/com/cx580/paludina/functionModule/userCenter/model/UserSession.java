/*
 * Keeps the session's user, wallet and bank cards in three ORM repositories behind static methods.
 * The current user comes from a SoftReference cache or the store and falls back to a blank User,
 * so callers never get null. loggedIn is true only when that user has a non-empty token and merId.
 * It is computed at class load and in setUser, and forced false by switchToGuest and
 * redirectToLogin. Leaving a session runs redirectToLogin, then logout in an AsyncTask, then
 * enterGuestMode, which wipes these tables and other modules' caches.
 */
package com.cx580.paludina.functionModule.userCenter.model;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cx580.paludina.db.cache.OrmCacheRepository;
import com.cx580.paludina.prefs.AppPreferences;
import com.cx580.paludina.functionModule.easeChat.model.ChatCache;
import com.cx580.paludina.functionModule.easeChat.model.ChatHelper;
import com.cx580.paludina.functionModule.easeChat.model.ConversationListLoader;
import com.cx580.paludina.functionModule.messageCenter.model.MessageManager;
import com.cx580.paludina.functionModule.notifyCenter.EventAction;
import com.cx580.paludina.functionModule.notifyCenter.NotifyHelper;
import com.cx580.paludina.functionModule.order.model.OrderCache;
import com.cx580.paludina.functionModule.permission.PermissionManager;
import com.cx580.paludina.functionModule.store.controller.StoreController;
import com.cx580.paludina.functionModule.store.model.StoreCache;
import com.cx580.paludina.functionModule.userCenter.view.LoginActivity;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.GsonUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.network.NetWorkResponse;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class UserSession {

    private static final String TAG = "e";

    public static final String USER_ID_KEY = "userId";
    /**
     * One repository per table. setUser and switchToGuest clear the user table before saving,
     * which leaves the single row that loadUser reads as the current user.
     */
    private static OrmCacheRepository<User> userStore = new OrmCacheRepository<>();
    private static OrmCacheRepository<Wallet> walletStore = new OrmCacheRepository<>();
    private static OrmCacheRepository<BankCard> bankCardStore = new OrmCacheRepository<>();

    /**
     * Held softly, so the garbage collector may drop it under memory pressure; getCurrentUser then
     * reloads the row from userStore.
     */
    private static SoftReference<User> cachedUser = null;
    private static boolean loggedIn = false;
    /**
     * While true, redirectToLogin does nothing, so repeated redirects launch the login screen only
     * once.
     */
    public static boolean loggingOut = false;

    static {
        // Restores the flag from the stored user at class load; a stored token "t" with an empty
        // merId still gives false.
        loggedIn = !TextUtils.isEmpty(getCurrentUser().getToken()) && !TextUtils.isEmpty(getCurrentUser().getMerId());
        loggingOut = false;
    }

    public static void setUser(@Nullable final User user) {
        userStore.execute(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Clearing first keeps one user row. Nulling cachedUser before recomputing
                // loggedIn makes getCurrentUser reload the row just saved instead of returning the
                // previous user.
                userStore.clearTable(User.class);
                userStore.saveOrUpdate(user);
                cachedUser = null;
                loggedIn = !TextUtils.isEmpty(getCurrentUser().getToken()) && !TextUtils.isEmpty(getCurrentUser().getMerId());
                return null;
            }
        });
    }

    /**
     * Returns the cached user, else the first stored row, else a new blank User. The blank one is
     * not cached, so with an empty table each call queries again.
     */
    @NonNull
    public static User getCurrentUser() {
        User user = cachedUser != null && cachedUser.get() != null ? cachedUser.get() : null;
        if (user == null) {
            user = loadUser();
        }
        return user == null ? new User() : user;
    }


    @Nullable
    public static User loadUser() {
        User user = null;
        List<User> querys = userStore.queryAll(User.class);

        if (querys.size() > 0) {
            user = querys.get(0);
        }
        if (user != null) {
            cachedUser = new SoftReference<>(user);
        }
        return user;
    }


    public static boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Changes only the flag and leaves the stored user untouched; the next setUser recomputes the
     * value from that user.
     */
    public static void setLoggedIn(boolean loggedIn) {
        UserSession.loggedIn = loggedIn;
    }

    /**
     * Keeps the account number in the blank user that replaces the current one.
     */
    public static boolean enterGuestMode() {
        return switchToGuest(false);
    }

    /**
     * Replaces the stored user with a blank one, optionally keeping its account number, and clears
     * the per-user caches. Returns true only when the whole callable completes and false if
     * anything throws.
     */
    public static boolean switchToGuest(final boolean clearUserInfo) {
        boolean ret = false;
        try {
            Boolean result = userStore.execute(new Callable<Boolean>() {

                @Override
                public Boolean call() throws Exception {
                    // Read before the table is cleared, while the old row still exists.
                    String accountNo = getCurrentUser().getAccountNo();
                    User user = new User();
                    if (!clearUserInfo) {
                        user.setAccountNo(accountNo);
                    }
                    userStore.clearTable(User.class);
                    userStore.saveOrUpdate(user);
                    // Refreshes cachedUser to the new blank row so getCurrentUser stops returning
                    // the old user.
                    loadUser();
                    // Resets the unread counters to "0" so the previous account's counts do not
                    // carry over.
                    AppPreferences.setUserSetting(AppPreferences.messageImportantUnread,"0");
                    AppPreferences.setUserSetting(AppPreferences.messageNormalUnread,"0");
                    AppPreferences.setUserSetting("message_im_unread","0"); //清空	IM消息的未读数
                    OrderCache.clearOrders();
                    OrderCache.clearIncome();
                    ChatCache.clearConversations();
                    StoreCache.clearProductCache();
                    StoreCache.clearStoreCache();
                    clearWalletAndBankCards();
                    CustomerCache.clearCustomers();
                    PermissionManager.clearPermissions();
                    loggedIn = false;
                    ChatHelper.logout();
                    return true;
                }
            });
            // Avoids unboxing a null Boolean, which would throw.
            if (result != null) {
                ret = result;
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "切换至访客环境失败", e);
        }
        return ret;
    }

    /**
     * Not cached: each call queries the table and returns the first row, or a blank Wallet, never
     * null.
     */
    @NonNull
    public static Wallet getWallet() {
        Wallet wallet = null;
        List<Wallet> wallets = walletStore.queryAll(Wallet.class);
        if (wallets.size() > 0) {
            wallet = wallets.get(0);
        }
        return wallet == null ? new Wallet() : wallet;
    }

    public static void clearWalletAndBankCards(){
        walletStore.clearTable(Wallet.class);
        bankCardStore.clearTable(BankCard.class);
    }

    /**
     * A null wallet leaves the stored one as it is; otherwise the wallet is wrapped in a
     * one-element list for resetAll.
     */
    public static void setWallet(Wallet wallet) {
        if (wallet == null) {
            return;
        }
        List<Wallet> wallets = new ArrayList<Wallet>();
        wallets.add(wallet);
        walletStore.resetAll(wallets,Wallet.class);
    }

    public static void setBankCards(List<BankCard> bankCards) {
        // Only null is ignored; an empty list is still handed to resetAll.
        if(bankCards == null){
            return;
        }
        bankCardStore.resetAll(bankCards,BankCard.class);
    }

    public static List<BankCard> getBankCards(){
        return bankCardStore.queryAll(BankCard.class);
    }

    /**
     * Triggers redirectToLogin when not logged in and returns the flag read afterwards, which the
     * redirect can only have set to false.
     */
    public static boolean checkLogin(Activity activity) {
        if (!isLoggedIn()) {
            LogUtils.logDebug(TAG, "checkAndGoToLoginActivity");
            redirectToLogin();
        }
        return isLoggedIn();
    }


    public static void redirectToLogin() {
        // Sets loggingOut and clears loggedIn before starting the background logout, so the
        // session reads as logged out at once. LoginActivity.launch runs right away, possibly
        // before the guest switch has finished.
        if (!loggingOut) {
            loggingOut = true;
            setLoggedIn(false);
            logout();
            LoginActivity.launch();
        }
    }

    /**
     * Runs enterGuestMode off the main thread, then on the main thread resets MessageManager and
     * posts STORE_INFO_CHANGE. The boolean from enterGuestMode is ignored, so these later steps
     * run even when the switch failed.
     */
    public static void logout() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                enterGuestMode();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                MessageManager.getInstance().reset();
                NotifyHelper.postAction(EventAction.STORE_INFO_CHANGE);
            }

        }.execute();
    }




    @NonNull
    public static String getPhone() {
        return getCurrentUser().getPhone();
    }

    public static void syncImAccount() {
        // Does nothing when logged out. Otherwise it loads conversations, signs in to chat with
        // the stored IM account and password, and fetches store data with no callback.
        if (isLoggedIn()) {
            ConversationListLoader.loadConversationsSilently();
            ChatHelper.login(getCurrentUser().getImAccount(), getCurrentUser().getImPassword(), null);
            //加载门店信息
            StoreController.fetchStore((LoadCallback) null);
        }
    }

    // 获取短信发送相关费用
    public static void fetchMerFee(final LoadCallback callback){
        // onStart fires on the main thread before the request. onSuccess is called afterwards
        // whether or not the request succeeded, so callbacks must check result.success.
        new AsyncTask<Void, Void, Result<MerFeeInfo>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (null != callback) {
                    callback.onStart();
                }
            }

            @Override
            protected Result<MerFeeInfo> doInBackground(Void... params) {
                NetWorkResponse netWorkResponse = UserApi.getMerFee();
                // bizData is parsed as a map first because the fee object sits under its merFee
                // key.
                Map<String, Object> dataMap = (Map<String, Object>) GsonUtils.convertObject(netWorkResponse.bizData, new TypeToken<Map<String, Object>>() {
                }.getType());
                MerFeeInfo merFee = null;
                if(dataMap!=null && dataMap.containsKey("merFee")){
                    Object json = dataMap.get("merFee");
                    merFee = (MerFeeInfo) GsonUtils.convertObject(json, new TypeToken<MerFeeInfo>(){}.getType());
                }
                // A missing map or merFee key, or a null conversion result, yields a blank
                // MerFeeInfo, so result.data is never null.
                if(merFee == null){
                    merFee = new MerFeeInfo();
                }
                Result<MerFeeInfo> result = new Result<>();
                result.success = netWorkResponse.isSuccess;
                result.message = netWorkResponse.errorMsg;
                result.data = merFee;
                return result;
            }

            @Override
            protected void onPostExecute(Result<MerFeeInfo> resourceQueryResult) {
                super.onPostExecute(resourceQueryResult);
                // On failure the errorMsg is toasted, and the result is still passed to the
                // callback below.
                if (!resourceQueryResult.success) {
                    ToastUtils.showToastQuick(resourceQueryResult.message);
                }
                if (null != callback) {
                    callback.onSuccess(resourceQueryResult);
                }
            }
        }.execute();
    }

    //修改短信功能开关
    public static void updateMerSendStatus(final String status,final LoadCallback callback){
        // Same start, toast and callback sequence as fetchMerFee, but result.data is the raw
        // bizData with no conversion.
        new AsyncTask<Void,Void,Result<Object>>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (null != callback) {
                    callback.onStart();
                }
            }

            @Override
            protected Result<Object> doInBackground(Void... params) {
                NetWorkResponse networkResponse = UserApi.updateMerSendStatus(status);
                Result<Object> result = new Result<>();
                result.success = networkResponse.isSuccess;
                result.message = networkResponse.errorMsg;
                result.data = networkResponse.bizData;
                return result;
            }

            @Override
            protected void onPostExecute(Result<Object> result) {
                super.onPostExecute(result);
                if (!result.success) {
                    ToastUtils.showToastQuick(result.message);
                }
                if (null != callback) {
                    callback.onSuccess(result);
                }
            }
        }.execute();
    }

}
