/*
 * Uses Resources.getSystem() display metrics, which describe the default display rather than any
 * activity window.
 */
package com.galvonex.common.util;

import android.content.res.Resources;

/**
 * Size of the default display in pixels.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
