/*
 * Static access to the local cache of conversations and merchant menu configs, each kept in its
 * own ORM-backed repository. openChat passes only when a throttle check, a non-null conversation
 * and a logged-in session all succeed. It then loads the menu configuration asynchronously, stores
 * the conversation's openId in preferences and opens the chat through ChatHelper.
 */
package com.cx580.paludina.functionModule.easeChat.model;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.db.cache.OrmCacheRepository;
import com.cx580.paludina.functionModule.launch.task.MerchantMenuLoader;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.cx580.paludina.prefs.AppPreferences;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.ToastUtils;

import java.util.List;

public class ChatCache {

  /**
   * Static repositories shared by every caller in the process.
   */
  private static OrmCacheRepository<Conversation> conversationCache = new OrmCacheRepository<Conversation>();

  private static OrmCacheRepository<MerchantMenuConfig> menuConfigCache = new OrmCacheRepository<MerchantMenuConfig>();

  public static void clearConversations(){
    conversationCache.clearTable(Conversation.class);
  }

  public static List<Conversation> getConversations() {
    return conversationCache.queryAll(Conversation.class);
  }

  public static void saveConversations(@Nullable final List<Conversation> conversations) {
    // A null list returns early, so the existing cached rows are left untouched.
    if(conversations == null){
      return;
    }
    conversationCache.resetAll(conversations, Conversation.class);
  }

  public static List<MerchantMenuConfig> getMenuConfigs() {
    return menuConfigCache.queryAll(MerchantMenuConfig.class);
  }

  public static void saveMenuConfigs(@Nullable final List<MerchantMenuConfig> menuConfigs) {
    // As with conversations, a null list leaves the cached menu configs as they are.
    if(menuConfigs == null){
      return;
    }
    menuConfigCache.resetAll(menuConfigs,MerchantMenuConfig.class);
  }

  public static void openChat(final Activity activity, final Conversation conversation){
    if (InputValidator.isThrottled()) {
      return;
    }
    if (conversation == null){
      return;
    }
    if (!UserSession.isLoggedIn()){
      return;
    }
    // The result arrives through a callback, possibly after the activity has gone, hence the
    // liveness check that follows.
    MerchantMenuLoader.loadMenuConfig(new LoadCallback(){
      @Override
      public void onSuccess(Object obj) {
        super.onSuccess(obj);
        if (!AppUtils.isActivityAlive(activity)){
          return;
        }
        // A null result counts as a failure, and the user sees the system-busy toast instead of a
        // chat.
        if (obj == null){
          ToastUtils.showToast(MainApplication.getInstance(), R.string.system_busy);
          return;
        }
        AppPreferences.setUserSetting("cxyCustomerOpenIdForIm", conversation.openId);
        // obj must be a List of MerchantMenuConfig, because the cast is unchecked.
        ChatHelper.openChatWithMenu(activity,conversation,(List<MerchantMenuConfig>)obj);
      }
    });

  }

}
