/*
 * Carries one push event's fields in a Serializable object so it can travel as an Intent extra.
 * Which fields are filled depends on commd. Through this class only commd and regId can be read
 * back; the other fields have setters only.
 */
package com.melvirex.receiver.mi;

import java.io.Serializable;

/**
 * One push event handed from MiMessageReceiver to the app's receiver under the "message" extra; commd
 * tells which kind (1 register id, 2-8 and 12 command results, 9 arrived, 10 clicked, 11 pass-through).
 */
public class MiMessage implements Serializable {
    /**
     * If it is never set it stays 0, which matches none of the listed kinds.
     */
    private int commd;
    private String content;
    private String topic;
    private String alias;
    private String account;
    private String regId;
    private String startTime;
    private String endTime;
    private String title;
    private String description;
    private int msgType;

    public int getCommd() {
        return commd;
    }

    public void setCommd(int commd) {
        this.commd = commd;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
}
