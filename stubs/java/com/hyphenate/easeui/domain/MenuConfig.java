// Stand-in for the EaseUI module's com.hyphenate.easeui.domain.MenuConfig: one item of the chat menu.
package com.hyphenate.easeui.domain;

public class MenuConfig {
    private String actionType;
    private String iconUrl;
    private String rspUrl;
    private String title;
    private int itemId;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getRspUrl() {
        return rspUrl;
    }

    public void setRspUrl(String rspUrl) {
        this.rspUrl = rspUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }
}
