/*
 * Error and exception log the Throwable at error level with an empty message.
 */
package com.hpplay.sdk.source.log;

import android.util.Log;

/**
 * Stand-in for the Lebo casting SDK's logger: hands on to android.util.Log.
 */
public class Logger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, Throwable t) {
        Log.w(tag, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, "", t);
    }

    public static void exception(String tag, Throwable t) {
        Log.e(tag, "", t);
    }
}
