// Stand-in for the Hyphenate chat SDK's com.hyphenate.chat.EMChatManager: there are no stored conversations to load.
package com.hyphenate.chat;

public class EMChatManager {
    public void loadAllConversations() {
    }
}
