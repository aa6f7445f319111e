/*
 * Offers static helpers over one private preferences file named by prefsName. put chooses a typed
 * setter from the value's runtime class, and get chooses a typed getter from the default value's
 * class. Every write goes through EditorCompat.apply. The event list, the device ID and the
 * first-run flag used elsewhere all live in this same file.
 */
package com.jalvero.phonetoken.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtil {
	/**
	 * Public and mutable: changing it sends all later calls to a different preferences file.
	 */
	public static String prefsName = "user_cache";

	/**
	 * Returns the key that was written, not the stored value.
	 */
	public static String put(Context c, String key, Object object) {
		SharedPreferences sp = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE);  
        SharedPreferences.Editor editor = sp.edit();  
        
        if (object instanceof String) {  
            editor.putString(key, (String) object);  
        } else if (object instanceof Integer) {  
            editor.putInt(key, (Integer) object);  
        } else if (object instanceof Boolean) {  
            editor.putBoolean(key, (Boolean) object);  
        } else if (object instanceof Float) {  
            editor.putFloat(key, (Float) object);  
        } else if (object instanceof Long) {  
            editor.putLong(key, (Long) object);  
        } else {  
            // Any other type is stored as its toString text, so it must be read back with a String
            // default. A null value also lands here and throws NullPointerException.
            editor.putString(key, object.toString()); 
        } 
        
        EditorCompat.apply(editor);
        
		return key;
	}

	/** 
     * 清除本地数据 
     *  
     * @param context 
     */ 
	public static void clear(Context context) {  
        SharedPreferences preferences = context.getSharedPreferences(prefsName,  
                Context.MODE_PRIVATE);  
        SharedPreferences.Editor editor = preferences.edit();  
        // Removes every key in the file, including the event list and the saved device ID, so
        // DeviceUtil may then create a new random ID.
        editor.clear();  
        EditorCompat.apply(editor);
    } 
	  
	/** 
     * 移除存储的数据 
     *  
     * @param context 
     * @param key 
     */ 
	public static void remove(Context context, String key) {  
        SharedPreferences preferences = context.getSharedPreferences(  
                prefsName, Context.MODE_PRIVATE);  
        SharedPreferences.Editor editor = preferences.edit();  
        
        editor.remove(key);  
        EditorCompat.apply(editor);
    } 

	/** 
     * 获取存储的数据 
     *  
     * @param c 上下文 
     * @param key 取值时的索引key 
     * @param object 默认值，同时决定数据类型 
     * @return 返回值 
     */ 
	public static Object get(Context c, String key, Object object) {  
		SharedPreferences sp = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE);  
        // The default's type must match the stored type. For example, after put(c, "n", 5), get(c,
        // "n", 0L) throws ClassCastException. A default of any other type, or null, returns null
        // without reading anything.
        if (object instanceof String) {  
            return sp.getString(key, (String) object);  
        } else if (object instanceof Integer) {  
            return sp.getInt(key, (Integer) object);  
        } else if (object instanceof Boolean) {  
            return sp.getBoolean(key, (Boolean) object);  
        } else if (object instanceof Float) {  
            return sp.getFloat(key, (Float) object);  
        } else if (object instanceof Long) {  
            return sp.getLong(key, (Long) object);  
        } else {  
            return null;  
        }  
    }  
}
