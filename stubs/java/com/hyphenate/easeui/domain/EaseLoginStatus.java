// Stand-in for the EaseUI module's com.hyphenate.easeui.domain.EaseLoginStatus: one user's login flag.
package com.hyphenate.easeui.domain;

public class EaseLoginStatus {
    private String name;
    private boolean logined;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLogined() {
        return logined;
    }

    public void setLogined(boolean logined) {
        this.logined = logined;
    }
}
