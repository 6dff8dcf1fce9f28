/*
 * Static logging calls that hand tag and message straight to android.util.Log; some names share a
 * level, such as i and info or e and error.
 */
package com.prirarix.whistle.common.utils;

import android.util.Log;

/**
 * The app's log: baselib's log plus the levels that only the app uses.
 */
public class LogUtils extends com.prirarix.baselib.util.LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    /**
     * The throwable's text is the message, and "null" when it is null; Log also writes its stack
     * trace.
     */
    public static void logThrowable(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
