package com.jalvero.phonetoken.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class DisplayUtils {

	/**
	 * 文件的SHA-1（小写十六进制），文件不存在或读取失败时返回""
	 */
	public static String fileToSHA1(String filePath) {
		try (InputStream in = new FileInputStream(filePath)) {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
