// Stand-in for the EaseUI module's com.hyphenate.easeui.domain.EaseShop: the shop shown in a chat.
package com.hyphenate.easeui.domain;

public class EaseShop implements Cloneable {
    private String name = "";
    private String headUrl = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    @Override
    public EaseShop clone() {
        EaseShop copy = new EaseShop();
        copy.name = name;
        copy.headUrl = headUrl;
        return copy;
    }
}
