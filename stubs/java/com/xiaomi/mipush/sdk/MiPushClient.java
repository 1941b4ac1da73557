// Stand-in for the Xiaomi MiPush SDK's com.xiaomi.mipush.sdk.MiPushClient. There is no push service, so
// registering does nothing and no register result is delivered.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void unregisterPush(Context context) {
    }
}
