// Stand-in for the Xiaomi MiPush SDK's com.xiaomi.mipush.sdk.Logger: keeps the app's log hook.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
    }
}
