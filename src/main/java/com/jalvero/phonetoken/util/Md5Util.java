/*
 * Returns the MD5 digest of a string's default-charset bytes as 32 lowercase hex characters, or
 * null if MD5 is unavailable.
 */
package com.jalvero.phonetoken.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	// md5加密
	public static String md5(String string) {

		byte[] hash;
		String result = null;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes());
			StringBuilder builder = new StringBuilder();
			for (byte b : hash) {
				// Each byte yields two hex digits, high nibble first; masking with 0xF drops sign
				// extension, so byte -1 gives "f" then "f".
				builder.append(Integer.toHexString((b >> 4) & 0xF));
				builder.append(Integer.toHexString((b >> 0) & 0xF));
			}

			System.out.print("builder.toString()---------" + builder.toString() + "---------------");
			result = builder.toString();

		} catch (NoSuchAlgorithmException e) {
			return null;
		}

		return result;

	}
}
