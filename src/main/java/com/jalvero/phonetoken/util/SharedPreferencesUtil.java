/*
 * Writes single values into a named private preferences file of the application, choosing the
 * typed put method from the value's runtime class. Reads go through the SharedPreferences returned
 * by getSharedData.
 */
package com.jalvero.phonetoken.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvero.phonetoken.MyApplication;

/**
 * 按文件名读写应用的 SharedPreferences
 */
public class SharedPreferencesUtil {

	/**
	 * The checks run Boolean, Long, Integer, Float in that order. Anything else, including Double
	 * and null, is stored as String.valueOf(value), so a null value is saved as the text "null".
	 */
	public static void storeData(String file, String key, Object value) {
		SharedPreferences.Editor editor = getSharedData(file).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, String.valueOf(value));
		}
		EditorCompat.apply(editor);
	}

	public static SharedPreferences getSharedData(String file) {
		return MyApplication.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE);
	}
}
