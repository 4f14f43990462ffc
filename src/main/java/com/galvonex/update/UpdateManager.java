package com.galvonex.update;

import android.app.Activity;

/**
 * Stand-in for the update-service client of UpdateChecker's other path (login checks and
 * upgrade type 2), whose server is not part of this tree: it answers as AppUpdateManager does.
 */
public class UpdateManager {
    private static final UpdateManager INSTANCE = new UpdateManager();

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    public void setUpdateCallback(com.melvenix.android.update.UpdateCallback updateCallback) {
        AppUpdateManager.getInstance().setUpdateCallback(updateCallback);
    }

    public void checkUpdate(Activity activity) {
        AppUpdateManager.getInstance().checkUpdate(activity, false, 2);
    }
}
