/*
 * Standard-alphabet Base64 with '=' padding, used by TripleDesUtils. encode writes a space after
 * every 15 groups of four characters (60 characters), and decodeToStream skips spaces and control
 * characters before each group, so it reads that output back.
 */
package com.drarinor.network.util.crypto;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec {

	private final static char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	public static String encode(byte[] content) {

		int i;
		int len = content.length;
		// Only an initial capacity; the output grows to about 4/3 of the input plus the spaces.
		StringBuffer base64 = new StringBuffer(len * 3 / 2);
		int group = 0;
		int groupPerLine = 14;

		// Each full three-byte group gives four 6-bit indexes, e.g. 'M','a','n' (0x4D616E) encodes
		// as "TWFu".
		for (i = 0; i <= len - 3; i += 3) {
			int oct = ((content[i] & 0xff) << 16) | ((content[i + 1] & 0xFF) << 8) | (content[i + 2] & 0xff);
			base64.append(ALPHABET[(oct >> 18) & 63]);
			base64.append(ALPHABET[(oct >> 12) & 63]);
			base64.append(ALPHABET[(oct >> 6) & 63]);
			base64.append(ALPHABET[oct & 63]);

			if (group++ >= groupPerLine) {
				base64.append(" ");
				group = 0;
			}
		}

		// After the loop i is len, len-1 or len-2. Two bytes left give three characters and one
		// '='; one byte left gives two characters and "==", e.g. a lone 'M' encodes as "TQ==".
		int end = len;
		if (i == end - 2) {
			int oct = ((content[i] & 0xff) << 16) | ((content[i + 1] & 0xff) << 8);
			base64.append(ALPHABET[(oct >> 18) & 63]);
			base64.append(ALPHABET[(oct >> 12) & 63]);
			base64.append(ALPHABET[(oct >> 6) & 63]);
			base64.append("=");
		} else if (i == end - 1) {
			int oct = ((content[i] & 0xff) << 16);
			base64.append(ALPHABET[(oct >> 18) & 63]);
			base64.append(ALPHABET[(oct >> 12) & 63]);
			base64.append("==");
		}

		return base64.toString();
	}

	/**
	 * Maps a character back to its 6-bit value; '=' maps to 0 so a padded group can still be
	 * summed, and any character outside the alphabet throws.
	 */
	private static int decodeChar(char c) {
		if ((c >= 'A') && (c <= 'Z')) {
			return (int) c - (int) 'A';
		}

		if ((c >= 'a') && (c <= 'z')) {
			return ((int) c - (int) 'a') + 26;
		}

		if ((c >= '0') && (c <= '9')) {
			return (((int) c - (int) '0') + 26) + 26;
		}

		if (c == '+') {
			return 62;
		}

		if (c == '/') {
			return 63;
		}

		if (c != '=') {
			throw new RuntimeException("unexpected code: " + c);
		}

		return 0;
	}

	/**
	 * Decodes the base64 string into byte array
	 */
	public static byte[] decode(String s) {
		// An IOException is logged and the bytes decoded so far are returned; the RuntimeException
		// thrown for a bad character is not caught here.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			decodeToStream(s, bos);
		} catch (IOException ex) {
			Log.e("", "",ex);
		}
		byte[] decodedBytes = bos.toByteArray();
		try {
			bos.close();
		} catch (IOException ex) {
			System.err.println("Error while decoding BASE64: " + ex.toString());
		}
		return decodedBytes;
	}

	private static void decodeToStream(String s, OutputStream out) throws IOException {
		int len = s.length();
		int i = 0;
		for (;;) {
			/*
			 * Skip whitespace and control characters before each four-character group.
			 */
			while (i < len && s.charAt(i) <= ' ') {
				i++;
			}
			if (i == len) {
				break;
			}
			// Needs four characters after the whitespace skip; a truncated final group makes
			// charAt throw StringIndexOutOfBoundsException.
			int tri = (decodeChar(s.charAt(i)) << 18) + (decodeChar(s.charAt(i + 1)) << 12)
					+ (decodeChar(s.charAt(i + 2)) << 6) + (decodeChar(s.charAt(i + 3)));
			out.write((tri >> 16) & 255);
			// '=' in the third place means the group held one byte, in the fourth place two bytes;
			// either one ends decoding, so anything after padding is ignored.
			if (s.charAt(i + 2) == '=') {
				break;
			}
			out.write((tri >> 8) & 255);
			if (s.charAt(i + 3) == '=') {
				break;
			}
			out.write(tri & 255);
			i += 4;
		}
	}
}
