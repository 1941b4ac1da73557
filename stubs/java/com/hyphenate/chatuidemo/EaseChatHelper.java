// Stand-in for the EaseUI demo module's com.hyphenate.chatuidemo.EaseChatHelper: keeps the app context; the
// settings the app hands over at start are taken and not used, as there is no chat module to read them.
package com.hyphenate.chatuidemo;

import android.content.Context;

public class EaseChatHelper {
    private static final EaseChatHelper instance = new EaseChatHelper();
    private Context appContext;

    public static EaseChatHelper getInstance() {
        return instance;
    }

    public Context getAppContext() {
        return appContext;
    }

    public void init(Context context, DataBuilder dataBuilder) {
        this.appContext = context.getApplicationContext();
    }

    /** Settings the chat module reads: push keys, actions of app screens, the IM key. */
    public abstract static class DataBuilder {
        public abstract String getImViolationUrl();

        public DataBuilder setMiPushAppId(String miPushAppId) {
            return this;
        }

        public DataBuilder setMiPushAppKey(String miPushAppKey) {
            return this;
        }

        public DataBuilder setLoginActivityAction(String loginActivityAction) {
            return this;
        }

        public DataBuilder setPushMsgReceiver(String pushMsgReceiver) {
            return this;
        }

        public DataBuilder setWebViewActivityAction(String webViewActivityAction) {
            return this;
        }

        public DataBuilder setImSDKKEY(String imSDKKEY) {
            return this;
        }
    }
}
