/*
 * Declares callbacks for an activity being attached or detached, plus a boolean back-press hook.
 */
package com.melvenix.android.ui;

import android.app.Activity;

public interface ActivityLifecycleListener {
    void onActivityAttached(Activity activity);

    void onActivityDetached(Activity activity);

    boolean onBackPressed();
}
