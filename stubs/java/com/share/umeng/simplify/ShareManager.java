// Stand-in for the share wrapper module's com.share.umeng.simplify.ShareManager: start-up of the Umeng share SDK.
package com.share.umeng.simplify;

import android.content.Context;

public class ShareManager {
    private static Context appContext;
    private static boolean debug;

    public static void init(Context context, boolean isDebug) {
        appContext = context.getApplicationContext();
        debug = isDebug;
    }
}
