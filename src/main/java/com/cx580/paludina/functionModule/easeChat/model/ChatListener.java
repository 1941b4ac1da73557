/*
 * Observer interface that receives an updated conversation list or a request to refresh.
 */
package com.cx580.paludina.functionModule.easeChat.model;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * 聊天监听事件
 */
public interface ChatListener {

	@NonNull
	void onConversationsChanged(List<Conversation> conversations);

	void onRefresh();

}
