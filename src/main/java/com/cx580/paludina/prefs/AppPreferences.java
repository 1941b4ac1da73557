/*
 * Stores app, user, cache-timestamp and login-check values in private SharedPreferences files of
 * the running application. getAppSettingPrefs backs setAppSetting and the now, check and time
 * values, getUserPrefs backs the user settings, and the cacheTimeSpName file holds the timestamps
 * that clearCacheTimes resets. putValue and getValue go instead through PreferenceStore's
 * inherited static put and get. getAppSetting, getUserSetting and getCacheTime return "" for a
 * missing key, so a missing key and a stored empty string read the same. Setters using apply write
 * in the background and return nothing; those using commit write synchronously and return whether
 * it worked.
 */
package com.cx580.paludina.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.cx580.paludina.R;
import com.cx580.paludina.common.MainApplication;
import com.drarinor.applib.manager.PreferenceStore;
import com.drarinor.network.util.crypto.TripleDesUtils;

public class AppPreferences extends PreferenceStore {

    private static final String merchantSpName = "cx580_merchant";

    protected AppPreferences() {
        super("cx580_merchant");
    }

    /**
     * Built when this class is first used, so that PreferenceStore's get/put read and write the
     * merchant file, not a file with an empty name.
     */
    private static final AppPreferences merchantStore = new AppPreferences();

    public static boolean putValue(String key, Object value) {
        return put(key, value);
    }

    public static Object getValue(String key, Object defaultValue) {
        return get(key, defaultValue);
    }

    /**
     * Every file is opened in MODE_PRIVATE through MainApplication.getInstance(), so the
     * application instance must exist; name picks the file.
     */
    private static SharedPreferences getPrefs(String name) {
        return MainApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static final String
            appSettingSpName = "sp_name_app_setting",
            userSpName = "sp_name_user";

    //region spName
    private static SharedPreferences getAppSettingPrefs() {
        return getPrefs(appSettingSpName);
    }

    /**
     * A null value is ignored and leaves any stored value in place; apply() updates memory at once
     * and writes to disk in the background, returning nothing.
     */
    public static void setAppSetting(String key, String value) {
        if (value == null) return;
        getAppSettingPrefs().edit().putString(key, value).apply();
    }

    /**
     * Returns "" both for a missing key and for a stored empty string.
     */
    public static String getAppSetting(String key) {
        return getAppSettingPrefs().getString(key, "");
    }

    private static SharedPreferences getUserPrefs() {
        return getPrefs(userSpName);
    }

    /**
     * Same rules as setAppSetting, applied to the user file.
     */
    public static void setUserSetting(String key, String value) {
        if (value == null) return;
        getUserPrefs().edit().putString(key, value).apply();
    }

    public static String getUserSetting(String key) {
        return getUserPrefs().getString(key, "");
    }

    //endregion
    //region 缓存Key
    public static final String
            cacheTimeSpName = "sp_name_cache_time",
            //升级
            upgradeCacheTime = "cache_time_upgrade",
            //在线客服配置信息
            imMenuConfigCacheTime = "cache_time_im_menu_config",
            //收款-客户管理-客户选择
            customerListCacheTime = "cache_time_customer_list",
            //收款-客户管理-客户选择-车辆选择列表
            carListCacheTime = "cache_time_car_list",
            //收款-tab1.0功能快捷菜单缓存
            tab1MenuListCacheTime = "cache_time_tab1_menu_list",
            //收款-订单列表-全部
            orderListAllCacheTime = "cache_time_order_list_all",
            //收款-订单列表-待定价
            orderListPrePriceCacheTime = "cache_time_order_list_pre_price",
            //收款-订单列表-待支付
            orderListPrePayCacheTime = "cache_time_order_list_pre_pay",
            //收款-订单列表-待消费
            orderListPreConsumeCacheTime = "cache_time_order_list_pre_consume",
            //收款-订单列表-待确认
            orderListPreConfirmCacheTime = "cache_time_order_list_pre_confirm",
            /**
             * 启动页图片资源
             */
            splashImageUrl = "splash_image_url",
            /**
             * 收款-功能快捷按钮滚动条动画是否执行过 0未执行过 1已执行过
             */
            functionScrollerPlayed = "function_scroller_played",
            /**
             * 服务权限列表
             */
            permissionList = "permissionList",
            /**
             * city信息
             */
            cityChanged = "cityChanged",
            //当前城市名称
            cityNameGps = "city_name_gps", cityAreaCodeGps = "city_area_code_gps",
            cityNameUser = "city_name_user", cityAreaCodeUser = "city_area_code_user";

    /**
     * Unlike the neighbouring declarations, these two fields are not final, so they are not
     * compile-time constants and each read sees the field's current value.
     */
    public static String
        /*
         消息统一头
        */
            messageImportantUnread = "message_important_unread",
            /**
             * 通知未读
             */
            messageNormalUnread = "message_normal_unread";

    public static final String
            /**
             * 在线客服未读
             */
            messageImUnread = "message_im_unread",
            /**
             * 在线客服OpenId
             */
            cxyCustomerOpenIdForIm = "cxyCustomerOpenIdForIm";

    /**
     * Reads from the cache-time file; a key never set and a key cleared by clearCacheTimes both
     * give "".
     */
    public static String getCacheTime(String key) {
        return getPrefs(cacheTimeSpName).getString(key, "");
    }

    /**
     * A null value returns false without writing; otherwise commit writes synchronously and its
     * success is returned.
     */
    public static boolean setCacheTime(String key, String value) {
        if (value == null) return false;
        return getPrefs(cacheTimeSpName).edit().putString(key, value).commit();
    }

    //  清楚缓存数据
    public static void clearCacheTimes() {
        // Writes "" to each of the ten cache-time keys instead of removing them, one commit per
        // key, with results ignored. A new cache-time key needs its own call here to be reset with
        // the others. splashImageUrl and the other keys in the same declaration are not touched.
        setCacheTime(upgradeCacheTime, "");
        setCacheTime(imMenuConfigCacheTime, "");
        setCacheTime(customerListCacheTime, "");
        setCacheTime(carListCacheTime, "");
        setCacheTime(tab1MenuListCacheTime, "");
        setCacheTime(orderListAllCacheTime, "");
        setCacheTime(orderListPrePriceCacheTime, "");
        setCacheTime(orderListPrePayCacheTime, "");
        setCacheTime(orderListPreConsumeCacheTime, "");
        setCacheTime(orderListPreConfirmCacheTime, "");
    }

    /**
     * Stores time as a long under nowKey in the app-setting file; getNowTime reads it back, with 0
     * meaning never set.
     */
    public static boolean setNowTime(long time) {
        SharedPreferences.Editor edit = getAppSettingPrefs().edit();
        edit.putLong(nowKey, time);
        return edit.commit();
    }

    public static long getNowTime() {
        return getAppSettingPrefs().getLong(nowKey, 0);
    }

    /**
     * Declared after the methods that use them, but as static fields they are initialised when the
     * class loads, before any of those methods can run.
     */
    private static String
            checkKey = "check",
            timeKey = "time",
            nowKey = "now";

    /**
     * Commits synchronously; a null check removes the key, after which getCheck returns the
     * default_check resource again.
     */
    public static boolean setCheck(String check) {
        return getAppSettingPrefs().edit().putString(checkKey, check).commit();
    }

    public static String getCheck() {
        // When the key is absent, the default comes from the default_check string resource, not
        // "".
        return getAppSettingPrefs().getString(checkKey, MainApplication.getStringRes(R.string.default_check));
    }

    public static boolean setTime(String time) {
        try {
            TripleDesUtils.encrypt(time);
        } catch (Exception ex) {

        }
        // The time string is stored as given and committed synchronously; a null time removes the
        // key, so getTime falls back to default_time.
        SharedPreferences.Editor edit = getAppSettingPrefs().edit();
        edit.putString(timeKey, time);
        return edit.commit();
    }

    public static String getTime() {
        String time;
        SharedPreferences prefs = getAppSettingPrefs();
        try {
            // getString throws ClassCastException if the key holds a non-String value; that or any
            // other exception gives "", while a missing key gives the default_time resource.
            time = prefs.getString(timeKey, MainApplication.getStringRes(R.string.default_time));
        } catch (Exception ex) {
            time = "";
        }
        return time;
    }
}
