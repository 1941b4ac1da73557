package com.cx580.paludina.functionModule.notifyCenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 通过EventBus发送的消息类
 **/
public class EventMessage {

    /**
     * 消息内容
     */
    public String message = "";

    /**
     * 动作Action
     */
    public @NonNull
    EventAction action = EventAction.DEFAULT;

    /**
     * 其他数据，需要强制类型转换后方才能使用
     */
    public @Nullable
    Object data;
}
