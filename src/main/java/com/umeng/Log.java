package com.umeng;

/**
 * Debug output of the share-check plugin.
 */
public class Log {
    public static void debug(String msg) {
        System.out.println("[umeng] " + msg);
    }
}
