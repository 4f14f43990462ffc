package com.galvonex.update;

import android.app.Activity;

import com.melvenix.android.update.UpdateCallback;

/**
 * The update check of UpdateChecker's other path (a check the user asks for, and companies whose
 * upgrade type is 2): the release channel, downloaded in the foreground through
 * FrontDownloadManager; the check itself is AppUpdateManager's.
 */
public class UpdateManager {
    private static final UpdateManager INSTANCE = new UpdateManager();
    private UpdateCallback updateCallback;

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    public void setUpdateCallback(UpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    public void checkUpdate(Activity activity) {
        AppUpdateManager.getInstance().check(activity, false, 2, "release", updateCallback, true);
    }
}
