/*
 * Wraps AesCipher for the framed payload: encrypt prepends a 16-character random string and
 * appends the 32-character uppercase hex MD5 of prefix plus JSON, and decrypt checks and strips
 * both. With a null key, encrypt and decryptOrPlain return their text unchanged, while decrypt
 * returns null.
 */
package com.drarinor.network.util.crypto;

import android.util.Log;

import java.util.Random;

public class CipherUtils {

    private static final int IV_LENGTH = 16;

    /**
     * The last 32 characters must equal the MD5 of the rest, else null; any exception also gives
     * null. The first 16 characters are then dropped as the prefix, so a 60-character plaintext
     * yields 12 characters of JSON.
     */
    public static String decrypt(String ak, String encryptJson) {
        String result = null;
        if (ak != null) {
            try {
                AesCipher aesCipher = new AesCipher(ak);
                String jsonString = aesCipher.decrypt(encryptJson);

                String json = jsonString.substring(0, jsonString.length() - 32);

                String sign = jsonString.substring(jsonString.length() - 32, jsonString.length());

                String md5hex = Md5Utils.md5Hex(json);

                if (sign.equals(md5hex)) {
                    result = json.substring(IV_LENGTH,json.length());
                } else {
                    result = null;
                }
            } catch (Exception e) {
                Log.e("","",e);
            }
        }
        return result;

    }

    /**
     * On failure this logs and returns the plain JSON instead of throwing.
     */
    public static String encrypt(String ak, String jsonArray) {
        if (ak != null) {
            try {
                AesCipher aesCipher = new AesCipher(ak);

                String plainText = generatePaddedRandom(IV_LENGTH) + jsonArray;

                String md5Token = Md5Utils.md5Hex(plainText);

                String s = aesCipher.encrypt(plainText + md5Token);

                return s;
            } catch (Exception e) {
                Log.e("","",e);
            }
        }
        return jsonArray;
    }

    public static String decryptOrPlain(String sk, String encryptBody) {
        if (sk != null) {
            return decrypt(sk, encryptBody);
        }
        return encryptBody;
    }

    /**
     * Takes at most 16 characters of a random long and left-pads with '0' up to size, e.g.
     * 123456789 becomes "0000000123456789"; a '-' stays after the padding, as in
     * "000000000000-123".
     */
    public static String generatePaddedRandom(int size) {
        String str = "" + new Random().nextLong();
        str = str.substring(0, Math.min(IV_LENGTH, str.length()));
        while (str.length() < size) {
            str = "0" + str;
        }

        return str;
    }
}
