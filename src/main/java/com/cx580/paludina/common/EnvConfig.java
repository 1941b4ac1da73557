/*
 * Decides which server environment the app talks to and which debug aids are on, using string
 * resources read through MainApplication. The three environment flags are computed once when the
 * class loads, and each setter afterwards leaves exactly one of them true. getServerUrl picks the
 * base address from whichever flag is set, unless a custom address is enabled and non-empty.
 * Because the static fields call MainApplication.getStringRes, the class must not load before the
 * application instance exists.
 */
package com.cx580.paludina.common;

import android.app.Activity;
import android.text.TextUtils;

import com.cx580.paludina.R;
import com.drarinor.applib.manager.AlertDialogManager;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.utils.ToastUtils;

/**
 * 环境配置
 */
public class EnvConfig {

    /**
     * Each flag compares the environment_mode resource with a fixed name; if the resource matches
     * none of them, all three stay false and getServerUrl falls back to the product server.
     */
    public static boolean isTestEnv = "test".equals(MainApplication.getStringRes(R.string.environment_mode));
    public static boolean isPreProductEnv = "pre_product".equals(MainApplication.getStringRes(R.string.environment_mode));
    public static boolean isProductEnv = "product".equals(MainApplication.getStringRes(R.string.environment_mode));
    /**
     * Volatile so a value written on one thread is seen by getServerUrl on another; it takes
     * effect only while useCustomServer is true and the string is non-empty.
     */
    public static volatile String customServerUrl;
    public static boolean useCustomServer;

    /**
     * Boolean.valueOf yields true only for the text "true", ignoring case, and strict mode
     * additionally requires the test environment.
     */
    public static boolean isStrictModeEnabled() {
        return Boolean.valueOf(MainApplication.getStringRes(R.string.strict_mode_enable)) && isTestEnvironment();
    }

    public static boolean isDebugEnabled() {
        return Boolean.valueOf(MainApplication.getStringRes(R.string.debug_enable));
    }

    public static boolean isLeakCheckEnabled() {
        return Boolean.valueOf(MainApplication.getStringRes(R.string.check_leak_enable)) && isTestEnvironment();
    }

    /**
     * 是否已切换为测试服务器
     */
    public static boolean isTestEnvironment() {
        return isTestEnv;
    }

    /**
     * 是否已切换为预发布服务器
     */
    public static boolean isPreProductEnvironment() {
        return isPreProductEnv;
    }

    public static boolean isProductEnvironment() {
        return isProductEnv;
    }

    /**
     * Switching changes only these flags, which getServerUrl reads on every call; settings fixed
     * once at startup from them, such as the web view test mode in MainApplication, are not
     * updated.
     */
    public static void setPreProductEnvironment() {
        isPreProductEnv = true;
        isTestEnv = false;
        isProductEnv = false;
    }

    public static void setProductEnvironment() {
        isPreProductEnv = false;
        isTestEnv = false;
        isProductEnv = true;
    }

    public static void setTestEnvironment() {
        isPreProductEnv = false;
        isTestEnv = true;
        isProductEnv = false;
    }

    /**
     * 获取服务器地址
     */
    public static String getServerUrl() {
        // Test wins over pre-product, and any other state, including all flags false, selects the
        // product server.
        String defaultServer = isTestEnvironment() ?
                MainApplication.getStringRes(R.string.http_test_server)
                : (isPreProductEnvironment() ? MainApplication.getStringRes(R.string.http_pre_product_server) :
                MainApplication.getStringRes(R.string.http_product_server))
                ;
        // For example, useCustomServer true with customServerUrl empty still returns the
        // environment's default address.
        return useCustomServer && !TextUtils.isEmpty(customServerUrl) ? customServerUrl : defaultServer;
    }

    public static String getCjsKey() {
        return StringUtils.toSafeString(MainApplication.getStringRes(R.string.CJS_KEY));
    }

    /**
     * 检测环境
     */
    public static void showEnvironmentWarning(Activity activity) {

        StringBuilder sb = new StringBuilder();
        StringBuilder noticeBuilder = new StringBuilder();
        String env = "";
        // Only the test and pre-product environments produce a toast; production leaves sb empty,
        // so nothing is shown.
        if (isTestEnvironment()
                ) {
            env = "测试";
            sb.append("已进入" + env + "环境");

        } else if (isPreProductEnvironment()) {
            env = "预发布";
            sb.append("已进入" + env + "环境");
        }
        // An empty address, for example a blank server resource with no custom address enabled,
        // adds a notice that is shown as a dialog below.
        if (TextUtils.isEmpty(getServerUrl())) {
            noticeBuilder.append("\n请配置服务器地址");
        }
        String sb2 = sb.toString();
        String noticeBuilder2 = noticeBuilder.toString();
        if (!TextUtils.isEmpty(sb2))
            ToastUtils.showToastQuick(sb2);
        // A finishing activity gets no dialog, as its window is being torn down.
        if (!TextUtils.isEmpty(noticeBuilder) && !activity.isFinishing())
            AlertDialogManager.showMessage(activity, noticeBuilder2);
    }
}
