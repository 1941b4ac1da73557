/*
 * Reads the active network from ConnectivityManager to tell whether the device is connected and
 * whether the connection is Wi-Fi. It also builds an intent for the wireless settings screen.
 * getNetworkType stores each answer in the public static currentNetworkType; isNetworkAvailable
 * leaves that field alone.
 */
package com.drarinor.applib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Network state: connected or not, and the kind of connection ("wifi", "mobile", "none").
 */
public class NetWorkUtils {

    public static final String TYPE_NONE = "none";
    public static final String TYPE_WIFI = "wifi";
    public static final String TYPE_MOBILE = "mobile";

    /** The type seen by the last check. */
    public static String currentNetworkType = TYPE_NONE;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        String type;
        if (info == null || !info.isConnected()) {
            type = TYPE_NONE;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            type = TYPE_WIFI;
        } else {
            // Any connected type other than Wi-Fi, such as Ethernet, is reported as mobile.
            type = TYPE_MOBILE;
        }
        currentNetworkType = type;
        return type;
    }

    public static Intent getNetworkSettingsIntent() {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // Set so that a caller can start the intent from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
