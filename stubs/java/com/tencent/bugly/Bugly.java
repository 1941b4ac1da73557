// Stand-in for the entry point of Tencent Bugly's crash-report and upgrade SDK, a remote service
// that is not rebuilt here: init does nothing and nothing is reported anywhere.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {

    public static void init(Context context, String appId, boolean isDebug) {
    }
}
