package com.melvenix.android.util;

import android.app.Activity;

/**
 * Activity state checks by the name the home screen uses ({@link ActivityUtils}).
 */
public class ActivityStateUtils extends ActivityUtils {
    private ActivityStateUtils() {
    }

    /** Null, finishing or destroyed: nothing may be shown on it any more. */
    public static boolean isFinishingOrDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
