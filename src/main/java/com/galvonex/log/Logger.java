package com.galvonex.log;

import android.util.Log;

/**
 * The app's logger. Debug-level output (d, debug, v, verbose, trace, dc) goes to logcat only
 * while {@link #DEBUG} is true; info, warning and error output always goes to logcat. The
 * file variants (f, log, db, logToFile, fileLog, debugLog, and the boolean toFile forms) also
 * append the line to the day's log file through {@link XlogManager}.
 */
public final class Logger {
    private static final String TAG = "yzj";

    /**
     * Set to false in release start-up to silence debug-level output.
     */
    public static boolean DEBUG = true;

    private Logger() {
    }

    private static void file(String tag, String msg) {
        XlogManager.getInstance().writeLog(tag + ": " + msg);
    }

    // ---- logcat, debug level

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg), tr);
        }
    }

    public static void debug(String msg) {
        d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void dc(String tag, String msg) {
        d(tag, msg);
    }

    public static void trace(String tag, String msg) {
        d(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.v(tag, String.valueOf(msg), tr);
        }
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    // ---- logcat, info and above

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, String.valueOf(msg), tr);
    }

    public static void info(String msg) {
        i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void print(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, boolean toFile) {
        e(tag, msg);
        if (toFile) {
            file(tag, msg);
        }
    }

    // ---- logcat and the log file

    public static void f(String tag, String msg) {
        i(tag, msg);
        file(tag, msg);
    }

    public static void log(String tag, String msg) {
        f(tag, msg);
    }

    public static void db(String tag, String msg) {
        f(tag, msg);
    }

    public static void logToFile(String tag, String msg) {
        f(tag, msg);
    }

    public static void fileLog(String tag, String msg) {
        f(tag, msg);
    }

    public static void debugLog(String tag, String msg) {
        d(tag, msg);
        file(tag, msg);
    }

    public static void writeLog(String tag, String msg, boolean toFile) {
        if (toFile) {
            f(tag, msg);
        } else {
            i(tag, msg);
        }
    }

    public static void write(String tag, String msg, boolean toFile) {
        writeLog(tag, msg, toFile);
    }
}
