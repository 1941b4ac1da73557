/*
 * Wraps android.util.Log at each level. A null or empty tag becomes the default tag, and a null
 * message becomes "". The shorter overloads delegate to the fuller ones.
 */
package com.drarinor.applib.utils;

import android.util.Log;

/**
 * Log output under one default tag; errors carry their Throwable.
 */
public class LogUtils {

    private static final String DEFAULT_TAG = "applib";

    private static String tag(String tag) {
        return tag == null || tag.length() == 0 ? DEFAULT_TAG : tag;
    }

    private static String msg(String msg) {
        return msg == null ? "" : msg;
    }

    public static void logVerbose(String msg) {
        logVerbose(DEFAULT_TAG, msg);
    }

    public static void logVerbose(String tag, String msg) {
        Log.v(tag(tag), msg(msg));
    }

    public static void logDebug(String msg) {
        logDebug(DEFAULT_TAG, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag(tag), msg(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag(tag), msg(msg));
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag(tag), msg(msg));
    }

    /**
     * Unlike the other two-argument methods, the string here is the message, and the tag is always
     * the default one.
     */
    public static void logWarning(String msg, Throwable e) {
        Log.w(DEFAULT_TAG, msg(msg), e);
    }

    public static void logError(String msg) {
        logError(DEFAULT_TAG, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag(tag), msg(msg));
    }

    public static void logError(String tag, Throwable e) {
        // Uses the Throwable's own message as the log text; msg turns a null message into "".
        logError(tag, e == null ? "" : e.getMessage(), e);
    }

    public static void logError(String tag, String msg, Throwable e) {
        Log.e(tag(tag), msg(msg), e);
    }
}
