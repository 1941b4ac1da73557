// Stand-in for the EaseUI demo module's com.hyphenate.chatuidemo.domain.ConversationVo: the two sides of a chat.
package com.hyphenate.chatuidemo.domain;

import java.io.Serializable;

public class ConversationVo implements Serializable {
    public String toNickName;
    public String toHeadUrl;
    public String myImPassword;
    public String customerPhone;
    public String toDetailUrl;
    public String myHeadUrl;
    private String toImId;
    private String myImId;

    public String getToImId() {
        return toImId;
    }

    public void setToImId(String toImId) {
        this.toImId = toImId;
    }

    public String getMyImId() {
        return myImId;
    }

    public void setMyImId(String myImId) {
        this.myImId = myImId;
    }
}
