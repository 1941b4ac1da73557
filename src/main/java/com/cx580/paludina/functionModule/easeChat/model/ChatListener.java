package com.cx580.paludina.functionModule.easeChat.model;

import android.support.annotation.z;

import java.util.List;

/**
 * 聊天监听事件
 */
public interface ChatListener {

	/**
	 * Called on each observer registered with ChatListenerHub when it fans out.
	 */
	@z
	void onConversationsChanged(List<Conversation> conversations);

	void onRefresh();

}
