/*
 * Routes messages to android.util.Log: log and info write at info level, d and debug at debug
 * level, error at error level.
 */
package com.transsion.lockscreen.common;

import android.util.Log;

/**
 * The app's logging, on android.util.Log.
 */
public class LogUtil {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
