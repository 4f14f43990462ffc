/*
 * Thin static front over ResourceUtils: each method hands its arguments straight on and adds no
 * checks, caching or state of its own. Nested Screen reaches the display metrics the same way, and
 * ScreenInfo only adds a second name for it.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * String resources of the current language and the screen's metrics, read through ResourceUtils
 * (the current activity's resources when there is one).
 */
public final class StringResUtils {

    private StringResUtils() {
    }

    /**
     * The varargs go through unchanged to ResourceUtils.getString, so this and the format methods
     * differ only in which ResourceUtils method they call.
     */
    public static String getString(int id, Object... args) {
        return ResourceUtils.getString(id, args);
    }

    /**
     * Takes no format arguments and calls the separate getString2 method, not getString.
     */
    public static String getResString(int id) {
        return ResourceUtils.getString2(id);
    }

    /**
     * All four format names below call the same ResourceUtils.getFormattedString.
     */
    public static String formatString(int formatId, Object... args) {
        return ResourceUtils.getFormattedString(formatId, args);
    }

    public static String getFormatString(int formatId, Object... args) {
        return ResourceUtils.getFormattedString(formatId, args);
    }

    public static String getFormattedString(int formatId, Object... args) {
        return ResourceUtils.getFormattedString(formatId, args);
    }

    public static String format(int formatId, Object... args) {
        return ResourceUtils.getFormattedString(formatId, args);
    }

    public static void showToast(String text) {
        ResourceUtils.showToast(text);
    }

    public static Activity getTopActivity() {
        return ResourceUtils.getTopActivity();
    }

    /**
     * Static nested class: reached as StringResUtils.Screen.getDisplayMetrics(), with no instance
     * needed.
     */
    public static class Screen {
        public static DisplayMetrics getDisplayMetrics() {
            return ResourceUtils.ScreenUtils.getDisplayMetrics();
        }
    }

    /**
     * Adds no members, so ScreenInfo.getDisplayMetrics() is the same inherited static method.
     */
    public static class ScreenInfo extends Screen {
    }
}
