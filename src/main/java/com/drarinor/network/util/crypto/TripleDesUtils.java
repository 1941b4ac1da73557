/*
 * Encrypts and decrypts UTF-8 text with Triple DES in CBC mode using the class's fixed key and IV,
 * and turns ciphertext into text with Base64Codec, so encrypted output has a space after every 60
 * characters. It also builds a car record as an XML string with escaped field values, and main
 * runs such a record through encrypt and then decrypts a fixed sample text.
 */
package com.drarinor.network.util.crypto;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TripleDesUtils {

    /**
     * DESedeKeySpec uses the first 24 bytes of KEY in the default charset and throws
     * InvalidKeyException when there are fewer; IV must encode to exactly 8 bytes, the DESede
     * block size.
     */
    private static final String KEY = "REPLACE_WITH_24BYTE_KEY!";
    private static final String IV = "IV_PLACE";
    private static final String CHARSET = "utf-8";

    public static String encrypt(String plainText) throws Exception {
        SecretKey deskey = null;
        // The key and cipher are rebuilt on every call, so the methods share no state and can run
        // on any thread.
        DESedeKeySpec spec = new DESedeKeySpec(KEY.getBytes());
        SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
        deskey = keyfactory.generateSecret(spec);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        IvParameterSpec ips = new IvParameterSpec(IV.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
        // PKCS5 padding fills up to a multiple of 8 bytes, so a 20-byte input encrypts to 24
        // bytes.
        byte[] encryptData = cipher.doFinal(plainText.getBytes(CHARSET));
        return Base64Codec.encode(encryptData);
    }

    public static String decrypt(String encryptText) throws Exception {
        SecretKey deskey = null;
        DESedeKeySpec spec = new DESedeKeySpec(KEY.getBytes());
        SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
        deskey = keyfactory.generateSecret(spec);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        IvParameterSpec ips = new IvParameterSpec(IV.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, deskey, ips);
        // Base64Codec.decode skips the spaces that encode inserted; corrupted text or a different
        // key fails the padding check and throws.
        byte[] decryptData = cipher.doFinal(Base64Codec.decode(encryptText));
        return new String(decryptData, CHARSET);
    }

    /**
     * Writes the tags in the fixed order userid, cartype, carnumber, carcode, enginenumber, owner,
     * ownerphone; a null value appears as the text "null", since escapeXml returns null and string
     * concatenation prints it.
     */
    public static final String buildCarXml(String uid, String carType, String carNO, String carGatePass, String carCarryPass, String carOwner, String carOwnerCall) {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("<car>").append("<userid>" + escapeXml(uid) + "</userid>")
                .append("<cartype>" + escapeXml(carType) + "</cartype>").append("<carnumber>" + escapeXml(carNO) + "</carnumber>")
                .append("<carcode>" + escapeXml(carGatePass) + "</carcode>").append("<enginenumber>" + escapeXml(carCarryPass) + "</enginenumber>")
                .append("<owner>" + escapeXml(carOwner) + "</owner>").append("<ownerphone>" + escapeXml(carOwnerCall) + "</ownerphone>")
                .append("</car>");

        return sb.toString();
    }

    private static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        // '&' is replaced first so the ampersands added by the later replacements are not escaped
        // again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Each step catches and prints its own exception, so the decrypt step still runs when
     * encrypting fails.
     */
    public static void main(String[] args) {
        String str = buildCarXml("01", "01", "粤BC1B22", "007884", "12251B", "111111", "13333333333");
        try {
            encrypt(str);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            decrypt("rg1P/OaGcDy2nazUeknfv/yB6vpan2k+vtdUfV3UNubBBb8iEw5VsvyLYhqF r71hc+T/YHioTFb3nn4FBIvkgRpFCwRbkVpD2F/5U8ygZ5nHEnWVB04cxdUm njnloYHG3usi9FHJMdoPhj9zMy0yaKAaWZB1klbPzIkVhLhmh3UlL188Oj3q e1uO194lg51HmY4++AgjZkMMIGr776hAVqOAQMVVBFUyLIgzuG+7rBugiRAu l5szVt1fTOsc0+3AROa7cQ9Nf6mRkqvfOXaEheBcvZR6VhBPF0fi/sWszxv2 knHRikZd6jq/TpLQnpTPae6YCv992iTBIxT2OCj2vg==");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
