/*
 * Closes any Closeable, does nothing for null, and logs an IOException from close instead of
 * throwing it.
 */
package com.drarinor.network.utils;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

/**
 * 关闭流
 */
public class CloseUtils {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e("CxyNetwork", "", e);
            }
        }
    }
}
