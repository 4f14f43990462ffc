package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Converts between dp, sp and pixels with the display metrics of the given context.
 */
public class DensityUtils {

    protected DensityUtils() {
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDip(Context context, float px) {
        return px2dip(context, px);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Opens the camera to take a photo into the file; the result comes back on requestCode.
     */
    public static void startCamera(Activity activity, int requestCode, File file) {
        ImageCaptureUtil.takePhoto(activity, requestCode, file);
    }
}
