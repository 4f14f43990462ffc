package com.melvenix.android.util;

import android.os.SystemClock;

/**
 * Drops a second tap on the same thing within {@link #INTERVAL_MS}: the first call for a key
 * returns false and remembers the time; another call for that key within the interval returns
 * true.
 */
public final class ClickUtils {
    public static final long INTERVAL_MS = 1000L;

    private static String lastKey;
    private static long lastTime;

    private ClickUtils() {
    }

    public static synchronized boolean isRepeatClick(String key) {
        long now = SystemClock.elapsedRealtime();
        boolean repeat = key != null && key.equals(lastKey) && now - lastTime < INTERVAL_MS;
        lastKey = key;
        lastTime = now;
        return repeat;
    }
}
