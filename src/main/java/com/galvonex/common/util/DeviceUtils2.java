package com.galvonex.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar and screen sizes, and status bar colouring.
 */
public final class DeviceUtils2 {
    private DeviceUtils2() {
    }

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return getStatusBarHeight();
    }

    /**
     * Height of the app's title bar: 48dp.
     */
    public static int getTitleBarHeight() {
        return Math.round(48 * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Colours the status bar; alpha 0..255 darkens the colour towards black as it grows.
     */
    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        float keep = 1 - alpha / 255f;
        int r = (int) (((color >> 16) & 0xff) * keep);
        int g = (int) (((color >> 8) & 0xff) * keep);
        int b = (int) ((color & 0xff) * keep);
        window.setStatusBarColor(0xff000000 | (r << 16) | (g << 8) | b);
    }

    /**
     * Lets the view keep its content clear of the status bar.
     */
    public static void fitStatusBar(View view) {
        if (view != null) {
            view.setFitsSystemWindows(true);
        }
    }

    /**
     * Dark status bar icons on a light bar (Android 6+).
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
