package com.galvonex.update;

import android.app.Activity;

import com.melvenix.android.update.UpdateCallback;

/**
 * Stand-in for the client of the app-update service, whose server and protocol are not part of
 * this tree: every check ends at once (status 4, the check is over) and answers that the app is
 * the latest version (status 1).
 */
public class AppUpdateManager {
    private static final AppUpdateManager INSTANCE = new AppUpdateManager();
    private UpdateCallback updateCallback;

    public static AppUpdateManager getInstance() {
        return INSTANCE;
    }

    /** The stand-in knows one release line only. */
    public void setChannel(String channel) {
    }

    public void setUpdateCallback(UpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    public void checkUpdate(Activity activity, boolean silent, int checkType) {
        if (updateCallback != null) {
            updateCallback.onStatusChanged(4);
            updateCallback.onStatusChanged(1);
        }
    }
}
