/*
 * Process-wide singleton that is itself a ChatListener and relays each call to every observer held
 * by the inherited ObserverNotifier. One call on the hub therefore reaches every registered
 * listener in turn.
 */
package com.cx580.paludina.functionModule.easeChat.model;

import android.support.annotation.NonNull;

import com.drarinor.applib.notify.ObserverNotifier;

import java.util.List;

/**
 * 聊天监听事件
 */
public class ChatListenerHub extends ObserverNotifier<ChatListener>  implements ChatListener{

  private static volatile ChatListenerHub instance;

  /**
   * The lock is taken on every call, not only the first, and the instance is created once.
   */
  public static ChatListenerHub getInstance() {
    synchronized (ChatListenerHub.class) {
      if (instance == null) {
        instance = new ChatListenerHub();
      }
    }
    return instance;
  }

  private ChatListenerHub() {

  }

  @NonNull
  @Override
  public void onConversationsChanged(List<Conversation> conversations) {
    for (ChatListener listener : getObservers()) {
      listener.onConversationsChanged(conversations);
    }
  }

  @Override
  public void onRefresh() {
    for (ChatListener listener : getObservers()) {
      listener.onRefresh();
    }
  }
}
