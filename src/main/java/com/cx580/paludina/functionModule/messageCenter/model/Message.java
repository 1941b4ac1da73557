/*
 * Serializable message record whose string fields all start as empty strings; the read state is
 * kept in messageFlag, where only "1" counts as read.
 */
package com.cx580.paludina.functionModule.messageCenter.model;

import java.io.Serializable;

public class Message implements Serializable {
    public String id = "";
    public String userId = "";
    public String msgTitle = "";
    public String msgContent = "";
    public String typeCode = "";
    public String messageFlag = "";
    public String osType = "";
    public String createTime = "";

    public boolean isRead() {
        return "1".equals(messageFlag);
    }

    public void setRead() {
        messageFlag = "1";
    }
}
