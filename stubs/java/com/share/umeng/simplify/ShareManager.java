// Stand-in for the share wrapper module's com.share.umeng.simplify.ShareManager: start-up of the Umeng share SDK,
// which is not here, so there is nothing to start.
package com.share.umeng.simplify;

import android.content.Context;

public class ShareManager {
    public static void init(Context context, boolean isDebug) {
    }
}
