/*
 * Six string type codes, "11" to "16", each under an IM-prefixed name; compare them with equals,
 * since they are Strings, not ints.
 */
package com.cx580.paludina.functionModule.messageCenter.model;

import java.io.Serializable;

// 消息类型
public class MessageType implements Serializable {

    public static final String TYPE_IM_EASE_CHAT_CLICK_NOTIFICATION = "11";
    public static final String TYPE_IM_ON_RECEIVE_MSG_NOTIFICATION = "12";
    public static final String TYPE_IM_OCR_XSZ = "13";
    public static final String TYPE_IM_VIOLATION_LIST = "14";
    public static final String TYPE_IM_SEND_MESSAGE = "15";
    public static final String TYPE_IM_USER_DETAIL = "16";
}
