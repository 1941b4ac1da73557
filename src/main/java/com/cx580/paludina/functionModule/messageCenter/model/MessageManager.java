package com.cx580.paludina.functionModule.messageCenter.model;

import com.cx580.paludina.functionModule.notifyCenter.EventAction;
import com.cx580.paludina.functionModule.notifyCenter.EventMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Message-centre state of the current user. reset is called after a logout: it tells the badges
 * that no chat and no service message is unread any more.
 */
public class MessageManager {

    private static final MessageManager instance = new MessageManager();

    public static MessageManager getInstance() {
        return instance;
    }

    public void reset() {
        EventMessage count = new EventMessage();
        count.action = EventAction.UPDATE_IM_MESSAGE_COUNT;
        count.data = 0;
        EventBus.getDefault().post(count);

        EventMessage messages = new EventMessage();
        messages.action = EventAction.GET_MESSAGE_LIST_SUCCESS;
        messages.data = new ArrayList<Message>();
        EventBus.getDefault().post(messages);
    }
}
