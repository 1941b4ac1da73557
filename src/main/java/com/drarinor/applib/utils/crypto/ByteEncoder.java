package com.drarinor.applib.utils.crypto;

import android.util.Base64;

/**
 * Bytes as Base64 text, on one line with no line break, since it goes into signed text and URLs.
 */
public class ByteEncoder {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
