/*
 * Returns the external storage path when it is mounted. Also derives a six-digit code from a user
 * ID, a token and the time rounded to a 30-second step, using a CRC32 checksum.
 */
package com.jalvero.phonetoken.util;

import android.os.Environment;

import java.io.File;
import java.util.Locale;
import java.util.zip.CRC32;

public class StorageTokenUtil {

	/**
	 * 获取 storage 所在的路径，未挂载时为 null
	 */
	public static String getExternalStoragePath() {
		File sdcardDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdcardDir = Environment.getExternalStorageDirectory();
		}
		return sdcardDir == null ? null : sdcardDir.toString();
	}

	/*
	 * 根据时间、uid 和 token 计算6位验证码
	 */
	public static String generateCode(String uid, long time, String token) {
		// Rounds down to a multiple of 30, so times 90 to 119 all use 90 and give the same code.
		long tokentime = time - (time % 30);
		CRC32 crc32 = new CRC32();
		crc32.update((uid + token + tokentime).getBytes());
		// A CRC32 value has up to ten digits; padding to at least six and keeping the last six
		// turns 1234 into "001234" and 4294967295 into "967295".
		String tempcode = String.format(Locale.US, "%06d", crc32.getValue());
		return tempcode.substring(tempcode.length() - 6,
				tempcode.length());
	}
}
