/*
 * Makes a new CrashHandler the process default, chaining to the previous default handler.
 */
package com.cx580.paludina.util.crash;

/**
 * 全局崩溃处理安装器
 */
public class CrashHandlerInstaller {

    public static void install() {
        CrashHandler crashHandler = new CrashHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }
}
