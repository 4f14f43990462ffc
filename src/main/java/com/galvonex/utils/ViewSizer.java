package com.galvonex.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Screen size in pixels, and sizing a full-width view to a fixed aspect ratio.
 */
public final class ViewSizer {
    private ViewSizer() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Makes the view as wide as the screen and heightPart/widthPart as high, e.g. (4, 15) for a
     * 15:4 banner.
     */
    public static void fitViewToAspectRatio(Context context, View view, int heightPart, int widthPart) {
        if (view == null || widthPart <= 0) {
            return;
        }
        int width = getScreenWidth(context);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, width * heightPart / widthPart);
        } else {
            params.width = width;
            params.height = width * heightPart / widthPart;
        }
        view.setLayoutParams(params);
    }
}
