package com.drarinor.applib.utils.crypto;

import android.util.Base64;

/**
 * Bytes as Base64 text.
 */
public class ByteEncoder {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
