/*
 * Sends messages to the Android log at error, info or debug level, all under one shared tag.
 */
package com.jalvero.phonetoken.util;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "PhoneToken";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
