/*
 * Computes a file's SHA-1 by streaming it in 8192-byte chunks and returns 40 lowercase hex
 * characters, or an empty string if the file cannot be opened, read or hashed.
 */
package com.jalvero.phonetoken.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class DisplayUtils {

	/**
	 * 文件的 SHA-1（小写十六进制），读不到时为空串
	 */
	public static String fileToSHA1(String path) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			InputStream in = new FileInputStream(path);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			in.close();
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// %02x keeps leading zeros, so byte 0x0a becomes "0a" and the 20 digest bytes
				// always give 40 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
