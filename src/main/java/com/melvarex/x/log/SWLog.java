/*
 * Each Tree call first appends one line, formatted as level/tag: message, to a bounded in-memory
 * queue, then writes the same text to logcat. The static d and i go through one shared Tree with
 * the bare tag, while tag() builds a new Tree on each call. All queue access synchronizes on the
 * queue itself, so getLogCache reads a consistent snapshot.
 */
package com.melvarex.x.log;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Locale;

/**
 * Log of the location collecting module: writes to logcat under "SWLog" (or "SWLog-tag") and
 * keeps the last lines, which error reports carry with them ({@link #getLogCache()}).
 */
public final class SWLog {
    private static final String TAG = "SWLog";
    private static final int CACHE_LINES = 50;
    private static final ArrayDeque<String> cache = new ArrayDeque<>();
    private static final Tree DEFAULT = new Tree(TAG);

    private SWLog() {
    }

    public static Tree tag(String tag) {
        return new Tree(TAG + "-" + tag);
    }

    public static void d(String format, Object... args) {
        // Formats with Locale.US only when arguments are given, so a message holding a stray
        // percent sign and no arguments is logged as it is instead of throwing.
        DEFAULT.d(args == null || args.length == 0 ? format : String.format(Locale.US, format, args));
    }

    public static void i(String message) {
        DEFAULT.i(message);
    }

    /**
     * The cached lines, oldest first, one a line.
     */
    public static String getLogCache() {
        synchronized (cache) {
            StringBuilder sb = new StringBuilder();
            for (String line : cache) {
                sb.append(line).append('\n');
            }
            return sb.toString();
        }
    }

    private static void remember(String tag, String level, String message) {
        synchronized (cache) {
            // Drops the oldest line once 50 are held, so the cache never grows past CACHE_LINES.
            if (cache.size() >= CACHE_LINES) {
                cache.pollFirst();
            }
            cache.addLast(level + "/" + tag + ": " + message);
        }
    }

    /**
     * Logger of one tag.
     */
    public static final class Tree {
        private final String tag;

        Tree(String tag) {
            this.tag = tag;
        }

        public void d(String message) {
            remember(tag, "D", message);
            Log.d(tag, message);
        }

        public void i(String message) {
            remember(tag, "I", message);
            Log.i(tag, message);
        }

        public void i(Throwable t, String message) {
            // The throwable enters the cached line only through its toString, while logcat also
            // receives the stack trace.
            remember(tag, "I", message + ": " + t);
            Log.i(tag, message, t);
        }

        public void w(Throwable t, String message) {
            remember(tag, "W", message + ": " + t);
            Log.w(tag, message, t);
        }

        public void e(Throwable t, String message) {
            remember(tag, "E", message + ": " + t);
            Log.e(tag, message, t);
        }
    }
}
