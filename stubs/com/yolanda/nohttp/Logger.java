// Stand-in for NoHttp's Logger: tag and switch for the log lines of the stand-in requests.
package com.yolanda.nohttp;

import android.util.Log;

public class Logger {
    private static String tag = "NoHttp";
    private static boolean debug;

    public static void setTag(String tag) {
        Logger.tag = tag;
    }

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    static void d(String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }
}
