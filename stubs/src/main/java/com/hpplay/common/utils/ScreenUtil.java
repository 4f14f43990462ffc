package com.hpplay.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for the Lebo casting SDK's screen helper: the display size in pixels (0 without a
 * context).
 */
public class ScreenUtil {
    public static int getScreenWidth(Context context) {
        return context == null ? 0 : metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context == null ? 0 : metrics(context).heightPixels;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
