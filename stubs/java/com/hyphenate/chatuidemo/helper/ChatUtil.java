// Stand-in for the EaseUI demo module's com.hyphenate.chatuidemo.helper.ChatUtil. Login and logout go
// to the chat SDK stand-in and succeed locally; no conversation has a last message.
package com.hyphenate.chatuidemo.helper;

import android.app.Activity;
import android.content.Context;

import com.hyphenate.chatuidemo.EaseChatHelper;
import com.hyphenate.chatuidemo.domain.ConversationVo;
import com.hyphenate.easeui.domain.MenuConfig;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatUtil {
    private static boolean initSuccess;
    /** The chat last opened, with its menu (the stand-in has no chat screen). */
    public static ConversationVo lastChat;
    public static List<MenuConfig> lastChatMenus;

    public interface EaseLoginStatus {
        void success();

        void fail(String msg);
    }

    public static void initIm(Context context, EaseChatHelper.DataBuilder dataBuilder) {
        EaseChatHelper.getInstance().init(context, dataBuilder);
        initSuccess = true;
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static Map<String, Object> getConversationLastInfo(Context context, String imId) {
        return new HashMap<String, Object>();
    }

    public static void login(String imAccount, String imPwd, EaseLoginStatus status) {
        if (imAccount != null && imAccount.equalsIgnoreCase(EMClient.getInstance().getCurrentUser())) {
            if (status != null) {
                status.success();
            }
            return;
        }
        forceLogin(imAccount, imPwd, status);
    }

    public static void forceLogin(String imAccount, String imPwd, final EaseLoginStatus status) {
        if (imAccount == null || imAccount.isEmpty() || imPwd == null || imPwd.isEmpty()) {
            if (status != null) {
                status.fail("");
            }
            return;
        }
        EMClient.getInstance().login(imAccount, imPwd, new EMCallBack() {
            @Override
            public void onSuccess() {
                if (status != null) {
                    status.success();
                }
            }

            @Override
            public void onError(int code, String error) {
                if (status != null) {
                    status.fail(error);
                }
            }

            @Override
            public void onProgress(int progress, String msg) {
            }
        });
    }

    public static void logout() {
        EMClient.getInstance().logout(true);
    }

    public static void startChatMenu(Activity activity, ConversationVo conversationVo, List<MenuConfig> menus) {
        lastChat = conversationVo;
        lastChatMenus = menus;
    }

    public static void sendPayRedPacket(Map<String, Object> args) {
    }

    public static void sendShareViolations(Map<String, Object> args) {
    }

    public static void sendConfirmRedPacket(Map<String, Object> args) {
    }
}
