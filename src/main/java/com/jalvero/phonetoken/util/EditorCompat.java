/*
 * Saves SharedPreferences editor changes with apply() when the platform's Editor has that method,
 * and otherwise with commit(). The method lookup is done by reflection once, when the class loads.
 */
package com.jalvero.phonetoken.util;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** 
 * 解决兼容性 
 */  
class EditorCompat {  
    /**
     * Null when the lookup fails; apply then always takes the commit path.
     */
    private static final Method applyMethod = findApplyMethod();  
  
    // 如果有apply方法则返回对应方法，否则返回NULL  
    private static Method findApplyMethod() {  
        try {  
            Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;  
            return cls.getMethod("apply");  
        } catch (NoSuchMethodException unused) {  
        }  
        return null;  
    }  
  
    public static void apply(SharedPreferences.Editor editor) {  
        try {  
            if (applyMethod != null) {  
                applyMethod.invoke(editor);  
                return;  
            }  
        } catch (IllegalArgumentException e) {  
        } catch (IllegalAccessException e) {  
        } catch (InvocationTargetException e) {  
        }  
        // Reached when apply is missing or the reflective call throws, so a failed apply still
        // writes the changes, synchronously.
        editor.commit();  
    }  
}
