/*
 * Computes the MD5 of a string's UTF-8 bytes as 32 uppercase hex characters, the checksum form
 * that CipherUtils and AesCipher append and compare.
 */
package com.drarinor.network.util.crypto;

import java.security.MessageDigest;

public class Md5Utils {

    public final static String md5Hex(String s) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            byte[] strTemp = s.getBytes("UTF-8");
            // 使用MD5创建MessageDigest对象
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            // Each byte gives two characters, high nibble first, so 0x0A becomes "0A"; any
            // exception makes the method return null.
            for (int i = 0; i < j; i++) {
                byte b = md[i];
                str[k++] = hexDigits[b >>> 4 & 0xf];
                str[k++] = hexDigits[b & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
