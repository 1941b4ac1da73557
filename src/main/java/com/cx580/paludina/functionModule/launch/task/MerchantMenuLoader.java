/*
 * Provides chat-side loading: the conversation list, the merchant menu configs and opening a
 * conversation with a customer's IM account. loadMenuConfig serves the in-memory list once it is
 * filled; otherwise fetchMenuConfig asks the server. When the server sends a new list,
 * fetchMenuConfig updates the cache time and ChatCache; in every case it falls back to ChatCache
 * when the list is empty. openConversation looks up conversation info in the background and
 * separately enqueues an ImRemindTask for the same pair of accounts.
 */
package com.cx580.paludina.functionModule.launch.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.cx580.paludina.prefs.AppPreferences;
import com.cx580.paludina.functionModule.easeChat.model.ChatApi;
import com.cx580.paludina.functionModule.easeChat.model.ChatCache;
import com.cx580.paludina.functionModule.easeChat.model.Conversation;
import com.cx580.paludina.functionModule.easeChat.model.ConversationListLoader;
import com.cx580.paludina.functionModule.easeChat.model.ImRemindTask;
import com.cx580.paludina.functionModule.easeChat.model.MerchantMenuConfig;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.network.NetWorkResponse;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class MerchantMenuLoader {
    /**
     * Shared by fetchMenuConfig, which writes it on a background thread, and loadMenuConfig, which
     * reads it on the caller's thread. Once it is non-empty, loadMenuConfig makes no more
     * requests.
     */
    private static List<MerchantMenuConfig> menuConfigs;

    public static void loadEaseChatMenus(LoadCallback callback){
        ConversationListLoader.loadConversations(callback);
    }

    /**
     *  从服务端获取菜单的配置信息
     * @param callback
     */
    private static void fetchMenuConfig(LoadCallback callback){
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(callback != null){
                    callback.onStart();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                String cacheTime = AppPreferences.getCacheTime("cache_time_im_menu_config");
                String sendCacheTime = "";
                // The stored time is sent only when ChatCache already holds at least one config.
                // An empty local cache always asks with an empty time.
                if(ChatCache.getMenuConfigs().size() >=1){// 如果本地缓存中存在菜单列表，才去传时间戳
                    sendCacheTime = cacheTime;
                }
                NetWorkResponse response = ChatApi.getIconList(sendCacheTime);
                try{
                    Map<String, Object> bizData = response.getBizData(new TypeToken<Map<String, Object>>(){}.getType());
                    if(bizData != null){
                        String updateFlag = StringUtils.toSafeString(bizData.get("updateFlag"));
                        String updateTime = StringUtils.toSafeString(bizData.get("updateTime"));
                        if("1".equals(updateFlag)){ //1 表示拉取数据 0 表示只更新时间
                            // The cache time here is stored only when updateFlag is "1". A
                            // time-only answer leaves the stored time unchanged.
                            AppPreferences.setCacheTime("cache_time_im_menu_config", updateTime);
                            menuConfigs = response.parseCollectionsData(bizData.get("iconList"), new TypeToken<List<MerchantMenuConfig>>(){}.getType());
                            ChatCache.saveMenuConfigs(menuConfigs);
                        }
                    }
                } catch (Exception e){
                    // Any exception from parsing or saving is logged and swallowed, and the cache
                    // fallback below still runs.
                    LogUtils.logError("", e);
                }

                // For example, flag "0" leaves menuConfigs as it was (null on the first call), so
                // the configs come from ChatCache.
                if(menuConfigs == null || menuConfigs.size() < 1){ // 列表为空，则走缓存
                    menuConfigs =  ChatCache.getMenuConfigs();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if(callback != null){
                    // The static list is delivered directly, not in a Result, so callers get no
                    // failure signal.
                    callback.onSuccess(menuConfigs);
                }
            }
        }.execute();
    }

    /**
     * 加载对话内容
     * @param activity
     * @param customerImAccount 客户的IMAaccount
     * @param callback
     */
    public static void openConversation(Activity activity, String customerImAccount, LoadCallback callback){
        // For a dead activity, onSuccess(null) is called at once and neither the lookup nor the
        // remind task starts. callback must not be null on this path.
        if(!AppUtils.isActivityAlive(activity)){
            callback.onSuccess(null);
            return;
        }
        new AsyncTask<Void, Void, Conversation>(){
            @Override
            protected Conversation doInBackground(Void... params) {
                NetWorkResponse response = ChatApi.getInfoByIm(customerImAccount);
                // sessionInfo is null when the body is missing or unparseable, and the callback
                // then receives null. Otherwise it is completed with the customer account and the
                // current user's IM credentials.
                Conversation sessionInfo = response.getBizData(Conversation.class);
                if(sessionInfo != null){
                    sessionInfo.customerImAccount = customerImAccount;
                    sessionInfo.imAccount = UserSession.getCurrentUser().getImAccount();
                    sessionInfo.imPassword = UserSession.getCurrentUser().getImPassword();
                }
                return sessionInfo;
            }

            @Override
            protected void onPostExecute(Conversation session) {
                super.onPostExecute(session);
                if(callback != null){
                    callback.onSuccess(session);
                }
            }
        }.execute();

        // Enqueued right after the lookup starts and runs independently of it, with a
        // LoadingCallback bound to the activity.
        ImRemindTask.enqueueWithCallback(UserSession.getCurrentUser().getImAccount(), customerImAccount, new LoadingCallback(activity){
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                if(object instanceof Boolean){
                    boolean res = (boolean)object;
                }
            }
        });
    }

    /**
     * 获取菜单列表
     * @param callback
     */
    @Nullable
    public static void loadMenuConfig(LoadCallback callback){
        // onStart is called only on the fetch path. When the cached list is returned, the callback
        // gets only onSuccess.
        if(menuConfigs == null || menuConfigs.size() < 1){
            fetchMenuConfig(callback);
            return;
        }
        if(callback != null){
            callback.onSuccess(menuConfigs);
        }
    }
}
