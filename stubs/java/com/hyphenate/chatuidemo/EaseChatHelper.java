// Stand-in for the EaseUI demo module's com.hyphenate.chatuidemo.EaseChatHelper: keeps the app context and
// the settings the app hands over at start.
package com.hyphenate.chatuidemo;

import android.content.Context;

public class EaseChatHelper {
    private static final EaseChatHelper instance = new EaseChatHelper();
    private Context appContext;
    private DataBuilder dataBuilder;

    public static EaseChatHelper getInstance() {
        return instance;
    }

    public Context getAppContext() {
        return appContext;
    }

    public DataBuilder getDataBuilder() {
        return dataBuilder;
    }

    public void init(Context context, DataBuilder dataBuilder) {
        this.appContext = context.getApplicationContext();
        this.dataBuilder = dataBuilder;
    }

    /** Settings the chat module reads: push keys, actions of app screens, the IM key. */
    public abstract static class DataBuilder {
        public String miPushAppId;
        public String miPushAppKey;
        public String loginActivityAction;
        public String pushMsgReceiver;
        public String webViewActivityAction;
        public String imSDKKEY;

        public abstract String getImViolationUrl();

        public DataBuilder setMiPushAppId(String miPushAppId) {
            this.miPushAppId = miPushAppId;
            return this;
        }

        public DataBuilder setMiPushAppKey(String miPushAppKey) {
            this.miPushAppKey = miPushAppKey;
            return this;
        }

        public DataBuilder setLoginActivityAction(String loginActivityAction) {
            this.loginActivityAction = loginActivityAction;
            return this;
        }

        public DataBuilder setPushMsgReceiver(String pushMsgReceiver) {
            this.pushMsgReceiver = pushMsgReceiver;
            return this;
        }

        public DataBuilder setWebViewActivityAction(String webViewActivityAction) {
            this.webViewActivityAction = webViewActivityAction;
            return this;
        }

        public DataBuilder setImSDKKEY(String imSDKKEY) {
            this.imSDKKEY = imSDKKEY;
            return this;
        }
    }
}
