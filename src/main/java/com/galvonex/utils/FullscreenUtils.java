/*
 * Pairs a window flag with system UI flags on the view: enterFullscreen adds FLAG_FULLSCREEN and
 * hides the status and navigation bars, and exitFullscreen clears both again, so each enter should
 * be matched by an exit on the same activity and view.
 */
package com.galvonex.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Hides and restores the status and navigation bars around a view that goes full screen.
 */
public final class FullscreenUtils {

    private FullscreenUtils() {
    }

    public static void enterFullscreen(Activity activity, View view) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Sticky immersive lets an edge swipe show the bars briefly while the view stays in full
        // screen.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void exitFullscreen(Activity activity, View view) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // SYSTEM_UI_FLAG_VISIBLE is zero, so this drops every system UI flag the view held, not
        // only the three set on entry.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
