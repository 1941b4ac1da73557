/*
 * Static bridge between the app's Conversation objects and the chat library's ChatUtil.
 * syncConversationInfo overwrites each conversation's last message, time, unread count and
 * timestamp with data from ChatUtil. openChatWithMenu logs in with the conversation's IM account,
 * and on success turns merchant menu configs into MenuConfig items and starts the chat screen. It
 * first saves the conversation in a static field that getConversationParams and
 * getCurrentCustomerId read, so both return empty values until a chat has been opened.
 */
package com.cx580.paludina.functionModule.easeChat.model;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.utils.LogUtils;
import com.hyphenate.chatuidemo.EaseChatHelper;
import com.hyphenate.chatuidemo.domain.ConversationVo;
import com.hyphenate.chatuidemo.helper.ChatUtil;
import com.hyphenate.easeui.domain.MenuConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天辅助类
 */
public class ChatHelper {

    private ChatCallback callback;
    /**
     * Set before login completes, so readers see this conversation even if the login then fails.
     */
    private static Conversation currentConversation;

    public static boolean syncConversationInfo(List<Conversation> conversations) {
        // Returns false without changing anything when ChatUtil is not initialised or the list is
        // null.
        if (!ChatUtil.isInitSuccess() || conversations == null){
            return false;
        }
        boolean success = true;
        Context context = EaseChatHelper.getInstance().getAppContext();
        try {
            Map<String, Object> map;
            // Values present in the map replace the stored ones. When a key is missing, the
            // message and time keep their old values, but the unread count and the timestamp reset
            // to 0.
            for (Conversation conversation : conversations) {
                map = ChatUtil.getConversationLastInfo(context,conversation.customerImAccount);
                String msg = conversation.lastChatMessage;
                String time = conversation.lastChatTime;
                long timeLong = 0;
                if(map.containsKey("lastContent")){
                    msg = (String)map.get("lastContent");
                }
                if(map.containsKey("lastTime")){
                    time = (String)map.get("lastTime");
                }

                int unRead = 0;
                if(map.containsKey("unReadCounts")){
                    unRead = (Integer)map.get("unReadCounts");
                }
                if(map.containsKey("lastTimeLong")){
                    timeLong = (Long)map.get("lastTimeLong");
                }

                conversation.lastChatTime = time;
                conversation.lastChatMessage = msg;
                conversation.unReadMsgCount = unRead;
                conversation.lastChatTimeLong = timeLong;
            }
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
            success = false;
        }

        return success;
    }

    public static void openChatWithMenu(final Activity activity, final Conversation conversation, final List<MerchantMenuConfig> merchantMenuConfigs){
        if (!AppUtils.isActivityAlive(activity)){
            return;
        }
        ChatUtil.EaseLoginStatus status = new ChatUtil.EaseLoginStatus(){
            @Override
            public void success() {
                // The login result arrives later, so the activity is checked again before anything
                // is shown.
                if (!AppUtils.isActivityAlive(activity)){
                    return;
                }
                List<MenuConfig> menus = new ArrayList<>();
                MenuConfig item;
                for (MerchantMenuConfig config : merchantMenuConfigs){
                    item = new MenuConfig();
                    item.setActionType(config.actionType);
                    item.setIconUrl(config.iconUrl);
                    item.setRspUrl(config.iconRedirectUrl);
                    item.setTitle(config.iconTitle);
                    // The menu item id is the config's locally generated database id.
                    item.setItemId(config.dataBaseId);
                    menus.add(item);
                }
                // Login is checked again at callback time. If the session has ended, no chat
                // screen opens.
                if (UserSession.isLoggedIn()) {
                    ConversationVo conversationVo = new ConversationVo();
                    conversationVo.setToImId(conversation.customerImAccount);
                    conversationVo.toNickName = conversation.customerName;
                    conversationVo.toHeadUrl = conversation.customerPhoto;
                    conversationVo.setMyImId(conversation.imAccount);
                    conversationVo.myImPassword = conversation.imPassword;
                    conversationVo.customerPhone = conversation.customerPhone;
                    conversationVo.toDetailUrl = conversation.customerDetailUrl;
                    conversationVo.myHeadUrl = conversation.getMyHeadUrl();
                    ChatUtil.startChatMenu(activity, conversationVo, menus);
                }
            }

            @Override
            public void fail(final String msg) {
                if (!AppUtils.isActivityAlive(activity)){
                    return;
                }
                // The toast is posted through runOnUiThread, so it shows on the main thread
                // whichever thread calls fail.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(activity,msg);
                    }
                });

            }
        };
        currentConversation = conversation;

        // The login outcome is delivered to status, which carries out the rest of the flow.
        ChatHelper.login(conversation.imAccount,conversation.imPassword,status);
    }

    public static void sendPayRedPacket(Map<String,Object> args){
        ChatUtil.sendPayRedPacket(args);
    }

    public static void sendShareViolations(Map<String,Object> args){
        ChatUtil.sendShareViolations(args);
    }

    public static void sendConfirmRedPacket(Map<String,Object> args){
        ChatUtil.sendConfirmRedPacket(args);
    }

    /**
     * Returns an empty map before any chat is opened. Both businessId and shopId take the
     * customer's IM account.
     */
    public static Map<String,String> getConversationParams(){
        Map<String,String> params = new HashMap<>();
        if (currentConversation != null){
            params.put("businessId", currentConversation.customerImAccount);
            params.put("businessHeadUrl", currentConversation.customerPhoto);
            params.put("businessName", currentConversation.customerName);
            params.put("shopId", currentConversation.customerImAccount);
        }

        return params;
    }

    public static String getCurrentCustomerId(){

        // Returns an empty string until openChatWithMenu has stored a conversation.
        return currentConversation == null ? "" : currentConversation.customerImAccount;
    }

    public static String getMyImAccount(){

        return UserSession.getCurrentUser().getImAccount();
    }

    public static void logout(){
        ChatUtil.logout();
    }

    public static void forceLogin(String imAccount,String imPwd,ChatUtil.EaseLoginStatus status){
        ChatUtil.forceLogin(imAccount,imPwd,status);
    }

    public static void login(String imAccount,String imPwd,ChatUtil.EaseLoginStatus status){
        ChatUtil.login(imAccount,imPwd,status);
    }

    @Nullable
    public static int countUnread(List<Conversation> conversations){
        int result = 0;
        if (conversations != null){
            for (Conversation conversation : conversations){
                result = result + conversation.unReadMsgCount;
            }
        }

        return result;
    }

    private boolean autoRefresh = true;
    private boolean loggingIn = false;
    private int attemptCount;

    public interface ChatCallback{

        void onSuccess();
        void onFail(String message);
    }
}
