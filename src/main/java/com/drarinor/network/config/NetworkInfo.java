/*
 * Holds one process-wide InfoProvider that the host app installs through setProvider, and exposes
 * its values through static getters that other classes such as ServerConfig read. Each getter
 * checks for a provider first, so before setProvider runs they return an empty string, or null for
 * getContext, instead of throwing. A provider may leave app id, channel, phone, secret and server
 * key to the interface defaults, which are empty strings.
 */
package com.drarinor.network.config;

import android.content.Context;

public class NetworkInfo {

    public static final String TAG = "CxyNetwork";
    /**
     * Static and unsynchronized, so the last setProvider call wins for every caller; setting null
     * sends every getter back to its fallback.
     */
    private static InfoProvider provider;

    /**
     * Implemented by the host app; every method without a default must be supplied.
     */
    public interface InfoProvider {
        Context getContext();
        default String getAppId() { return ""; }
        default String getChannel() { return ""; }
        String getDeviceId();
        String getUserToken();
        String getUserId();
        default String getPhone() { return ""; }
        default String getSecret() { return ""; }
        default String getServerKey() { return ""; }
        String getMerId();
        String getShopId();
        String getCheck();
        String getTime();
        String getApiVersion();
    }

    public static void setProvider(InfoProvider provider) {
        NetworkInfo.provider = provider;
    }

    public static Context getContext() {
        return provider != null ? provider.getContext() : null;
    }

    public static String getAppId() {
        return provider != null ? provider.getAppId() : "";
    }

    public static String getChannel() {
        return provider != null ? provider.getChannel() : "";
    }

    public static String getDeviceId() {
        return provider != null ? provider.getDeviceId() : "";
    }

    public static String getSecret() {
        return provider != null ? provider.getSecret() : "";
    }

    public static String getServerKey() {
        return provider != null ? provider.getServerKey() : "";
    }

    public static String getUserToken() {
        return provider != null ? provider.getUserToken() : "";
    }

    public static String getUserId() {
        return provider != null ? provider.getUserId() : "";
    }

    public static String getPhone() {
        return provider != null ? provider.getPhone() : "";
    }

    public static String getMerId() {
        return provider != null ? provider.getMerId() : "";
    }

    public static String getShopId() {
        return provider != null ? provider.getShopId() : "";
    }

    public static String getCheck() {
        return provider != null ? provider.getCheck() : "";
    }

    public static String getTime() {
        return provider != null ? provider.getTime() : "";
    }

    public static String getApiVersion() {
        return provider != null ? provider.getApiVersion() : "";
    }
}
