/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode, with the key taken as the SHA-256 hash
 * of a passphrase and Base64 as the text form. Each instance holds one Cipher that every encrypt
 * and decrypt call re-initialises, so one instance should not be used from two threads at the same
 * time. encryptWithKey builds the framed payload of 16 random characters, the JSON, and the
 * uppercase hex MD5 of those two, which CipherUtils.decrypt takes apart in reverse.
 */
package com.drarinor.network.util.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	private final SecretKeySpec keySpec;
	private final Cipher cipher;
	private AlgorithmParameterSpec ivSpec;
	/**
	 * AES block length in bytes; also the length of the random prefix.
	 */
	private static final int BLOCK_SIZE = 16;

	/**
	 * 取随机长整数十进制串（不足 16 个字符时续接）的前 16 个字符（size 参数未使用）
	 */
	public static String generateRandomString(int size) {
		// nextLong may be negative, so the prefix can start with '-': "-4962768465676381896" is
		// cut to "-496276846567638".
		Random random = new Random();
		String str = "" + random.nextLong();
		while (str.length() < BLOCK_SIZE) {
			str += random.nextLong();
		}
		return str.substring(0, BLOCK_SIZE);
	}

	public AesCipher(String secretKey) throws NoSuchAlgorithmException,
			UnsupportedEncodingException, NoSuchPaddingException {
		/*
		 * by convention SHA-256 produces a 32 byte (256-bit) hash
		 */
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		// The full 32-byte SHA-256 digest becomes the key, so a passphrase of any length gives a
		// 256-bit AES key.
		digest.update(secretKey.getBytes("UTF-8"));
		byte[] key = new byte[32];
		System.arraycopy(digest.digest(), 0, key, 0, key.length);

		cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		keySpec = new SecretKeySpec(key, "AES");

		// The IV is built once here and reused by every call, and each instance builds it the same
		// way, so text encrypted by one instance decrypts with any instance made from the same
		// passphrase.
		ivSpec = createIvSpec();
	}

	public static void main(String[] args) throws Exception {
		AesCipher aesCipher = new AesCipher("000000000000");
		System.out.println(aesCipher.encrypt("00000000-0000-0000-0000-000000000000"));
		System.out.println(aesCipher.decrypt(aesCipher
				.encrypt("00000000-0000-0000-0000-000000000000")));
	}

	/**
	 * A null key returns the JSON unchanged. The MD5 of prefix plus JSON is appended before
	 * encrypting so the receiver can check it after decrypting; any failure is rethrown as
	 * IllegalStateException, whereas CipherUtils.encrypt falls back to the plain text.
	 */
	public static String encryptWithKey(String ak, String jsonString) {
		if (ak != null) {
			try {
				AesCipher aesCipher = new AesCipher(ak);

				// 生成随机字符串
				String randomString = generateRandomString(BLOCK_SIZE);

				String jsonContent = randomString + jsonString;
				// MD5签名数据
				String md5Token = Md5Utils.md5Hex(new String(jsonContent
						.getBytes()));
				String s = aesCipher.encrypt(jsonContent + md5Token);
				return s;
			} catch (Exception e) {
				e.printStackTrace();
				throw new IllegalStateException("encryption failed", e);
			}
		}

		return jsonString;
	}

    public AlgorithmParameterSpec createIvSpec() {
        return new IvParameterSpec(new byte[]{0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0});
    }

	public String encrypt(String plainText) throws Exception {
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		// Base64.DEFAULT wraps lines at 76 characters and ends with a newline; decrypt accepts
		// that form back.
		byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.DEFAULT);
	}

	/**
	 * Same as encrypt but returns raw bytes; decryptToString is its inverse.
	 */
	public byte[] encryptToBytes(String plainText) throws Exception {
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
		return encrypted;
	}

	public String decryptToString(byte[] encrypted) throws Exception {
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		byte[] original = cipher.doFinal(encrypted);
		return new String(original, "UTF-8");
	}

	public String decrypt(String cipherText) throws Exception {
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		// Throws when the text is not valid Base64 or when the padding check fails after
		// decryption.
		byte[] srcbyte = Base64.decode(cipherText, Base64.DEFAULT);
		byte[] original = cipher.doFinal(srcbyte);
		return new String(original, "UTF-8");
	}

}
