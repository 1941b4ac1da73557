/*
 * Runs one-time startup work: the first call to init registers push messaging, which happens only
 * in the main process, and starts loading the app settings, then reports through the optional
 * InitCallback once the settings listener fires. Later calls skip all of this and only fire
 * onInitialized. The static initialized flag, checked and set inside the synchronized init, is the
 * only state shared between calls.
 */
package com.cx580.paludina.common.support;

import android.content.Context;

import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.functionModule.appSetting.AppBaseSetting;
import com.cx580.paludina.functionModule.appSetting.AppSettingLoader;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * 应用启动
 */
public class AppStartup {
    /**
     * Set before any startup work runs and never cleared, so a failure inside initPush or the
     * settings load still counts as initialized.
     */
    private static boolean initialized = false;

    public static synchronized void init(Context context, final InitCallback callback) {
        // Repeat calls get onInitialized, never onSettingsLoaded; the first call gets only
        // onSettingsLoaded, once the loader reports back.
        if (initialized) {
            if (callback != null) {
                callback.onInitialized();
            }
            return;
        }
        initialized = true;
        initPush();
        new AppSettingLoader(new AppSettingLoader.SettingListener() {
            @Override
            public void onSettingsLoaded(List<AppBaseSetting> settings) {
                if (callback != null) {
                    callback.onSettingsLoaded();
                }
            }
        }).execute();
    }

    /**
     * 初始化推送服务
     */
    public static void initPush() {
        final MainApplication application = MainApplication.getInstance();
        boolean mainProcess = AppUtils.isMainProcess(application);
        // In any process other than the main one this method returns without registering or
        // installing a logger.
        if (mainProcess) {
            MiPushClient.registerPush(application, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            // Routes MiPush SDK logging into LogUtils under one tag: tag changes go to debug,
            // messages with a throwable go to error, and plain messages go to info.
            Logger.setLogger(application, new LoggerInterface() {
                private static final String TAG = "MiPushLogger";

                @Override
                public void setTag(String s) {
                    LogUtils.logDebug(TAG, "MiPush setTag: " + s);
                }

                @Override
                public void log(String s, Throwable throwable) {
                    LogUtils.logError(TAG, s, throwable);
                }

                @Override
                public void log(String s) {
                    LogUtils.logInfo(TAG, s);
                }
            });
        }
    }

    /**
     * 初始化回调
     */
    public static class InitCallback {
        /**
         * Both hooks are empty defaults, so a caller overrides only the event it cares about.
         */
        public void onInitialized() {
        }

        public void onSettingsLoaded() {
        }
    }

}
