package com.cx580.paludina.functionModule.easeChat.model;

/**
 * 聊天模块入口
 */
public class ChatModel {

    /**
     * Loads the conversation list in the background; its unread count reaches the home screen
     * through the UPDATE_IM_MESSAGE_COUNT event.
     */
    public static void init() {
        ConversationListLoader.loadConversationsSilently();
    }
}
