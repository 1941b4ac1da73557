// Stand-in for the EaseUI module's com.hyphenate.easeui.controller.EaseUI: no user profile provider is set
// up, as there is no chat module.
package com.hyphenate.easeui.controller;

import com.hyphenate.easeui.domain.EaseUser;

public class EaseUI {
    private static final EaseUI instance = new EaseUI();

    public static EaseUI getInstance() {
        return instance;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return null;
    }

    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }
}
