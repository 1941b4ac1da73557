/*
 * Gathers request settings in static state shared by all callers: four replaceable code strings, a
 * picture server host with a resource fallback, and pass-through getters that read key, key
 * version, protocol version, phone and user data from NetworkInfo. Nothing is stored here except
 * the codes and the picture URL; every other value is read from the current provider on each call.
 */
package com.drarinor.network.config;

import android.text.TextUtils;

import com.drarinor.network.R;

public class ServerConfig {

    /**
     * Default codes; each setter replaces its code for the whole process and does no check on the
     * new value.
     */
    private static String primaryCode = "900";
    private static String secondaryCode = "1000";
    private static String tertiaryCode = "4444";
    private static String quaternaryCode = "4001";

    /**
     * Picture host for uploads; when empty, the string setting http_pic_server (http_test_pic_server in
     * test mode) is used.
     */
    private static String pictureServerUrl;

    /**
     * Without a set URL this needs a provider with a non-null Context, because the resource is
     * read through NetworkInfo.getContext(); with no provider that returns null and the getString
     * call throws NullPointerException.
     */
    public static String getPictureServerUrl(boolean test) {
        if (!TextUtils.isEmpty(pictureServerUrl)) {
            return pictureServerUrl;
        }
        return NetworkInfo.getContext().getString(test ? R.string.http_test_pic_server : R.string.http_pic_server);
    }

    /**
     * Passing null or an empty string brings back the resource fallback on the next get.
     */
    public static void setPictureServerUrl(String url) {
        pictureServerUrl = url;
    }

    /**
     * The protocol key is the app's "check" setting, its version the app's "time" setting.
     */
    public static String getCipherKey() {
        return NetworkInfo.getCheck();
    }

    public static String getKeyVersion() {
        return NetworkInfo.getTime();
    }

    /**
     * Read from the provider on every call, so a new provider takes effect at once.
     */
    public static String getProtocolVersion() {
        return NetworkInfo.getApiVersion();
    }

    public static String getPhone() {
        return NetworkInfo.getPhone();
    }

    public static String getPrimaryCode() {
        return primaryCode;
    }

    public static void setPrimaryCode(String code) {
        primaryCode = code;
    }

    public static String getSecondaryCode() {
        return secondaryCode;
    }

    public static void setSecondaryCode(String code) {
        secondaryCode = code;
    }

    public static String getTertiaryCode() {
        return tertiaryCode;
    }

    public static void setTertiaryCode(String code) {
        tertiaryCode = code;
    }

    public static String getQuaternaryCode() {
        return quaternaryCode;
    }

    public static void setQuaternaryCode(String code) {
        quaternaryCode = code;
    }

    public static String getUserId() {
        return NetworkInfo.getUserId();
    }

    public static String getUserToken() {
        return NetworkInfo.getUserToken();
    }
}
