package com.melvenix.android.util;

import com.dornemex.eas.eclite.ui.EContactApplication;

/**
 * Screens that do not go through the app's base activity report here that they came to the
 * front, so the app knows it is visible (and reconnects the IM link when it was not).
 */
public final class ActivityStateManager {
    private static final ActivityStateManager INSTANCE = new ActivityStateManager();

    private ActivityStateManager() {
    }

    public static ActivityStateManager getInstance() {
        return INSTANCE;
    }

    public void onActivityResumed() {
        EContactApplication.activityResumed();
    }
}
