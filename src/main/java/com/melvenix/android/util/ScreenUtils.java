/*
 * Passes dp conversion and screen size lookups to DensityUtils, and the size query without a
 * Context to ResourceUtils.ScreenUtils. dip2px and dp2px make the same call.
 */
package com.melvenix.android.util;

import android.content.Context;

/**
 * Screen size and dp conversion.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtils.dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return DensityUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DensityUtils.getScreenHeight(context);
    }

    /**
     * {width, height} of the screen in pixels.
     */
    public static int[] getScreenSize() {
        // Needs no Context, unlike getScreenWidth and getScreenHeight.
        return ResourceUtils.ScreenUtils.getScreenSize();
    }
}
