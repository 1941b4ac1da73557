/*
 * Computes an HMAC-SHA256 of the content's UTF-8 bytes under the key's UTF-8 bytes and returns it
 * as single-line Base64 through ByteEncoder. Any failure, key setup included, is rethrown as an
 * unchecked IllegalStateException.
 */
package com.drarinor.applib.utils.crypto;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs text with a key: HMAC-SHA256, as Base64 text.
 */
public class SignUtils {

    public static String sign(String key, String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((key == null ? "" : key).getBytes("UTF-8"), "HmacSHA256"));
            return ByteEncoder.encode(mac.doFinal((content == null ? "" : content).getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException("sign failed", e);
        }
    }
}
