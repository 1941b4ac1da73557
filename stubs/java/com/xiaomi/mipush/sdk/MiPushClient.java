// Stand-in for the Xiaomi MiPush SDK's com.xiaomi.mipush.sdk.MiPushClient. There is no push service, so
// registering only records the app id; no register result is delivered.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private static String registeredAppId;

    public static void registerPush(Context context, String appId, String appKey) {
        registeredAppId = appId;
    }

    public static void unregisterPush(Context context) {
        registeredAppId = null;
    }
}
