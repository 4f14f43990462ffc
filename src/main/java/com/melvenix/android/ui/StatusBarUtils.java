/*
 * Static helpers that tint the status bar, switch its light appearance, pad or extend content
 * under it, and reject repeated clicks or starts that come within 900 ms. Each color setter
 * applies the window color only on API 23 and up, then always passes the light flag to
 * DeviceUtils2.setLightStatusBar. The status bar height is read by name from the platform's
 * status_bar_height dimen. lastClickTime is static, so isDuplicateClick shares one window across
 * every caller, while isDuplicateStart keeps its timestamp in an array the caller owns.
 */
package com.melvenix.android.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.galvonex.common.util.DeviceUtils2;
import com.galvonex.log.Logger;

public class StatusBarUtils {
    /**
     * Shared by every caller of isDuplicateClick; starting at zero lets the first click pass,
     * since the current time is far more than 900 ms past it.
     */
    private static long lastClickTime = 0;
    private static final String TAG = "b";

    public static boolean isDuplicateClick() {
        long clickTime = System.currentTimeMillis();
        // A clock that moved backwards fails the first test and counts as a new click; e.g. clicks
        // at 1000 and 1500 ms differ by 500, so the second is a duplicate and lastClickTime stays
        // at 1000.
        if (clickTime > lastClickTime
                && clickTime - lastClickTime < 900) {
            Logger.w(TAG, "========= DuplicateClick ============" + (clickTime - lastClickTime));
            return true;
        }
        lastClickTime = clickTime;
        return false;
    }

    public static int getDimenByName(Resources res, String name) {
        // getIdentifier returns 0 when the framework has no dimen of that name, so the method then
        // yields 0 instead of throwing.
        int id = res.getIdentifier(name, "dimen", "android");
        if (id > 0)
            return res.getDimensionPixelSize(id);
        return 0;
    }

    public static void setStatusBarColorWithLight(Activity activity, int color, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().setStatusBarColor(color);
        }
        setLightStatusBar(activity, light);
    }

    public static void setLightStatusBar(Activity activity, boolean isLight) {
        DeviceUtils2.setLightStatusBar(activity, isLight);
    }

    /**
     * intentTimeRef is a one-element holder, so each caller keeps its own window; with checkSame
     * false the time is always recorded and false returned.
     */
    public static boolean isDuplicateStart(long[] intentTimeRef, boolean checkSame) {
        long clickTime = System.currentTimeMillis();
        boolean isDup = checkSame && clickTime > intentTimeRef[0]
                && clickTime - intentTimeRef[0] < 900;
        // Only accepted starts move the stored time, so a burst of taps is measured from the last
        // accepted one, not from the latest tap.
        if (!isDup)
            intentTimeRef[0] = clickTime;
        else
            Logger.w(TAG, "========= DuplicateStart =========" + (clickTime - intentTimeRef[0]));
        return isDup;
    }

    public static void setStatusBarColorRes(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Context.getColor(int) exists from API 23, which is why the lookup sits inside the
            // version check.
            activity.getWindow().setStatusBarColor(
                    activity.getColor(color));
        }
        setLightStatusBar(activity, true);
    }

    public static void setStatusBarColorResWithLight(Activity activity, int color, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().setStatusBarColor(
                    activity.getColor(color));
        }
        setLightStatusBar(activity, light);
    }

    public static void setTranslucentStatusBar(Activity activity, int statusBarColor, boolean light) {
        setFullScreenBar(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().setStatusBarColor(statusBarColor);
        }
        setLightStatusBar(activity, light);
    }

    /**
     * Pads the content frame's top by the status bar height so views clear the bar; below API 23
     * nothing changes.
     */
    public static void setStatusBarPadding(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            content.setPadding(0, getStatusBarHeight(activity), 0, 0);
        }
    }

    /**
     * Sets the translucent navigation-bar flag, not a status-bar flag, on API 19 and up, and
     * returns whether it was applied.
     */
    public static boolean setTranslucentFlag(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            return true;
        }

        return false;
    }

    public static int getStatusBarHeight(Activity activity) {
        return getDimenByName(activity.getResources(), "status_bar_height");
    }

    /**
     * ORs the fullscreen-layout flag into the existing visibility flags so the others are kept,
     * letting content lay out behind the status bar; setTranslucentStatusBar calls this before
     * tinting.
     */
    public static void setFullScreenBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flag = activity.getWindow().getDecorView().getSystemUiVisibility();
            flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            activity.getWindow().getDecorView().setSystemUiVisibility(flag);
        }
    }
}
