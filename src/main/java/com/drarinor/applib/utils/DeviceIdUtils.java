/*
 * Reads the device's ANDROID_ID through AppConfig's context and caches it in a static field. Also
 * opens the system notification settings for this app.
 */
package com.drarinor.applib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.drarinor.applib.global.AppConfig;

/**
 * The device id (Android id of this device and app) and the notification settings screen.
 */
public class DeviceIdUtils {

    private static String deviceId;

    public static String getDeviceId() {
        // An empty cached value is read again, so when there is no id the setting is queried on
        // every call; a null id is stored as "".
        if (deviceId == null || deviceId.length() == 0) {
            Context context = AppConfig.getContext();
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceId = id == null ? "" : id;
        }
        return deviceId;
    }

    public static void openNotificationSettings(Activity activity) {
        Intent intent;
        // The per-app notification settings screen exists from Android O; older versions get the
        // app's details screen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }
}
