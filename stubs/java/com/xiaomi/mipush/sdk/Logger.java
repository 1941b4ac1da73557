// Stand-in for the Xiaomi MiPush SDK's com.xiaomi.mipush.sdk.Logger: the stand-in SDK logs nothing, so the
// app's log hook is not kept.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    public static void setLogger(Context context, LoggerInterface newLogger) {
    }
}
