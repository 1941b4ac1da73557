package com.drarinor.network.config;

import android.content.Context;

public class NetworkInfo {

    public static final String TAG = "CxyNetwork";
    private static InfoProvider provider;

    public interface InfoProvider {
        Context getContext();
        String getAppId();
        String getChannel();
        String getDeviceId();
        String getUserToken();
        String getUserId();
        String getPhone();
        String getSecret();
        String getServerKey();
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
}
