/*
 * Builds EventMessage objects and posts them on the default EventBus, either with only an action
 * or, for login, with a FlagPair payload.
 */
package com.cx580.paludina.functionModule.notifyCenter;

import com.cx580.paludina.functionModule.userCenter.model.FlagPair;

import org.greenrobot.eventbus.EventBus;

/**
 * 发送EventMessage对象的帮助类
 */
public class NotifyHelper {
    public static void postAction(EventAction action) {
        EventMessage message = new EventMessage();
        message.action = action;
        EventBus.getDefault().post(message);
    }

    /**
     * Subscribers must cast data to FlagPair: flagOne holds isReset and flagTwo holds isSuccess.
     */
    public static void postLogin(boolean isReset, boolean isSuccess) {
        EventMessage message = new EventMessage();
        message.action = EventAction.LOGIN;
        FlagPair pair = new FlagPair();
        pair.flagTwo = isSuccess;
        pair.flagOne = isReset;
        message.data = pair;
        EventBus.getDefault().post(message);
    }
}
