package com.drarinor.network.config;

public class ServerConfig {

    private static String primaryCode = "900";
    private static String secondaryCode = "1000";
    private static String tertiaryCode = "4444";
    private static String quaternaryCode = "4001";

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
