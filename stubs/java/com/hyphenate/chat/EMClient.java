// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMClient: there is no IM server, so login and
// logout succeed locally and only the current user name is kept.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient instance = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    private volatile String currentUser = "";

    public static EMClient getInstance() {
        return instance;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public int logout(boolean unbindToken) {
        currentUser = "";
        return 0;
    }

    public void login(String userName, String password, EMCallBack callback) {
        currentUser = userName;
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
