/*
 * Process-wide application object that keeps a static reference to itself, offers resource lookups
 * through it, and wires up the libraries the app depends on. The constructor stores the instance
 * early so static helpers, and classes such as EnvConfig whose static fields read resources, work
 * from the start. onCreate then initialises config, debug aids, crash handling, analytics, network
 * identity, sharing, chat, the web view bridge, Bugly and push in a fixed order. Several steps are
 * gated on EnvConfig flags, so the environment resources decide which of them run.
 */
package com.cx580.paludina.common;

import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.IntegerRes;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.webkit.WebView;

import com.cx580.paludina.prefs.AppPreferences;
import com.cx580.paludina.functionModule.appSetting.AppSettingKeys;
import com.cx580.paludina.functionModule.store.model.StoreCache;
import com.cx580.paludina.functionModule.userCenter.model.UserSession;
import com.cx580.paludina.functionModule.webview.JsCommandHandler;
import com.cx580.paludina.statistics.AnalyticsHelper;
import com.cx580.paludina.util.crash.CrashHandlerInstaller;
import com.drarinor.applib.global.AppConfig;
import com.drarinor.applib.utils.DeviceIdUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.network.config.NetworkInfo;
import com.drarinor.webview.JsHandlerHolder;
import com.drarinor.webview.common.BaseWebViewManager;
import com.hyphenate.chatuidemo.EaseChatHelper;
import com.hyphenate.chatuidemo.helper.ChatUtil;
import com.melvirex.receiver.mi.MiPushUtil;
import com.share.umeng.simplify.ShareManager;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.Bugly;

public class MainApplication extends Application {
    public static final String TAG = "MainApplication";
    public static String currentShopId = "";
    /**
     * Set in the constructor and again in onCreate if still null; every static getter below
     * dereferences it, so calling them before the application is constructed throws a
     * NullPointerException.
     */
    private static MainApplication instance;

    /**
     * Created during construction on the main thread, so posted work runs on the main looper.
     */
    private Handler mainHandler = new Handler();


    public MainApplication() {
        instance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // be loaded by everything that runs later.
        MultiDex.install(this);
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static String getStringRes(int id) {
        return getInstance().getResources().getString(id);
    }

    public static int getIntegerRes(@IntegerRes int id) {
        return getInstance().getResources().getInteger(id);
    }

    public static Drawable getDrawableRes(int id) {
        return getInstance().getResources().getDrawable(id);
    }

    public static String getFormattedString(int id, Object... formatArgs) {
        return getInstance().getResources().getString(id, formatArgs);
    }

    public static ColorStateList getColorStateListRes(int id) {
        return getInstance().getResources().getColorStateList(id);
    }

    public static int getColorRes(int id) {
        return getInstance().getResources().getColor(id);
    }

    @Override
    public void onCreate() {
        if (instance == null)
            instance = this;
        super.onCreate();
        // The debug switch handed to AppConfig calls EnvConfig.isDebugEnabled on each query rather
        // than fixing a value now.
        AppConfig.init(new AppConfig.ConfigProvider() {

            @Override
            public Application getApplication() {
                return MainApplication.this;
            }

            @Override
            public boolean isEnabled() {
                return EnvConfig.isDebugEnabled();
            }
        });
        // Strict mode and the crash handler come before the other initialisers so that their work
        // is already covered; the crash handler chains to whatever default handler exists at the
        // moment it is installed.
        initStrictMode();
        initCrashHandler();
        initLeakCanary();
        AnalyticsHelper.initAnalytics(this);
        initNetwork();
        ShareManager.init(this, EnvConfig.isDebugEnabled());
        // Chat initialisation is skipped whenever the debug_enable resource is true.
        if (!EnvConfig.isDebugEnabled()) {
            initImSdk();
        }
        JsHandlerHolder.setHandler(JsCommandHandler.getCommandListener());
        // Web view test mode is fixed here from the pre-product flag; a later EnvConfig switch
        // does not update it.
        BaseWebViewManager.setTestMode(EnvConfig.isPreProductEnvironment());

        initBugly();

        // setWebContentsDebuggingEnabled exists from API 19 (KitKat), hence the version check; it
        // is further limited to debug-enabled builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (EnvConfig.isDebugEnabled()) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        initPush();

    }

    private void initBugly() {
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    public void initImSdk() {
        // The violation URL is looked up from app settings each time it is asked for, not captured
        // here, so later setting changes are picked up.
        EaseChatHelper.DataBuilder dataBuilder = new EaseChatHelper.DataBuilder() {
            @Override
            public String getImViolationUrl() {
                return AppSettingKeys.getSettingValue("imViolationUrl");
            }
        };
        // The push receiver action here is the same string initPush registers with MiPushUtil.
        dataBuilder.setMiPushAppId("YOUR_MIPUSH_APP_ID")
                .setMiPushAppKey("YOUR_MIPUSH_APP_KEY")
                .setLoginActivityAction("com.cx580.paludina.functionModule.userCenter.view.LoginActivity")
                .setPushMsgReceiver("com.cx580.paludina.push.msg_receiver")
                .setWebViewActivityAction("com.drarinor.webview.CommonCxWebViewActivity")
                .setImSDKKEY("YOUR_IM_APP_KEY");
        ChatUtil.initIm(this, dataBuilder);
    }

    private void initNetwork() {
        // Posting defers registering the provider until after onCreate returns and the main looper
        // runs it, so network code used before then does not yet see this provider.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                NetworkInfo.setProvider(new NetworkInfo.InfoProvider() {

                    @Override
                    public Context getContext() {
                        return getInstance();
                    }

                    // The user getters query UserSession on every call, so each value reflects the
                    // current session's user id, token and merId.
                    @Override
                    public String getUserId() {
                        return UserSession.getCurrentUser().getUserId();
                    }

                    @Override
                    public String getDeviceId() {
                        return DeviceIdUtils.getDeviceId();
                    }

                    @Override
                    public String getUserToken() {
                        return UserSession.getCurrentUser().getToken();
                    }

                    @Override
                    public String getTime() {
                        return AppPreferences.getTime();
                    }

                    @Override
                    public String getCheck() {
                        return AppPreferences.getCheck();
                    }

                    @Override
                    public String getMerId() {
                        return UserSession.getCurrentUser().getMerId();
                    }

                    // The shop id is cached in the static currentShopId and filled from StoreCache
                    // only while empty; once set it is not re-read, so code that switches stores
                    // must assign or clear currentShopId.
                    @Override
                    public String getShopId() {
                        if (TextUtils.isEmpty(currentShopId)) {
                            currentShopId = StoreCache.getStore().shopId;
                        }
                        return currentShopId;
                    }

                    @Override
                    public String getApiVersion() {
                        return "1.0";
                    }
                });


            }
        });
    }

    private void initPush() {
        MiPushUtil.initPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        MiPushUtil.setReceiveMsgAction("com.cx580.paludina.push.msg_receiver");
    }

    /**
     * 内存泄漏
     */
    private void initLeakCanary() {
        // Installed only when its resource switch is on and the test environment is active, per
        // EnvConfig.isLeakCheckEnabled.
        if (EnvConfig.isLeakCheckEnabled())
            LeakCanary.install(this);
    }

    /**
     * 严格模式,调试时使用
     */
    private void initStrictMode() {
        // Returns at once unless the strict_mode_enable resource is true and the environment is
        // test.
        if (!EnvConfig.isStrictModeEnabled())
            return;

        try {
            // The thread policy only logs disk and network access on the calling main thread,
            // while the VM policy logs a leaked SQLite object and then kills the process.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
        } catch (Exception ex) {
            // Any failure while applying the policies is logged and startup continues without
            // them.
            LogUtils.logError("Failed to turn on strict mode");
        }
    }

    /**
     * 崩溃处理
     */
    private void initCrashHandler() {
        CrashHandlerInstaller.install();
    }


}
