package com.melvenix.android.ui.fragment;

import android.app.Activity;

import com.melvenix.android.util.ActivityIntentTools;

/**
 * Enters a company the user has just created or joined: the session is switched to that company
 * (its eid names the network) and the home screen of it opens.
 */
public class LoginFlow {

    private final Activity activity;
    private final String eid;

    public LoginFlow(Activity activity, String eid) {
        this.activity = activity;
        this.eid = eid;
    }

    public void login() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ActivityIntentTools.openSwitchCompany(activity, eid, false);
    }
}
