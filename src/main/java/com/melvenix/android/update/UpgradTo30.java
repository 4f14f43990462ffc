package com.melvenix.android.update;

import android.content.Context;
import android.text.TextUtils;

import com.dornemex.emp.prefs.EmpAccountManager;

/**
 * The move to version 3.0, whose sign-in is based on the open token: a user who is still
 * signed in from an older version but has no open token must sign in again.
 */
public class UpgradTo30 {

    private final Context context;

    public UpgradTo30(Context context) {
        this.context = context;
    }

    public boolean needsUpgrade() {
        return TextUtils.isEmpty(EmpAccountManager.getInstance().getOpenToken());
    }

    public Context getContext() {
        return context;
    }
}
