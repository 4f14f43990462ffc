package com.melvenix.android.data.prefs;

/**
 * One-time guides ("first ... " hints): a guide counts as not yet shown until {@link #markShown} (the flags of {@link AppPrefs}).
 */
public class GuidePrefs extends com.melvenix.android.data.prefs.AppPrefs {
    private GuidePrefs() {
    }

    public static boolean isShown(String key) {
        return !isFlagEnabled(key);
    }

    public static void markShown(String key) {
        clearFlag(key);
    }
}
