package com.melvenix.android.update;

import com.melvenix.android.data.prefs.AppPrefs;

/**
 * One step of the data upgrade that runs at start-up after the app was updated from an older
 * version: it runs once (the step's version is then marked done in AppPrefs under
 * "update_to_" + version) and makes the data that version changed be fetched again.
 */
public abstract class AppUpgrade {

    private final String version;

    protected AppUpgrade(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public boolean isDone() {
        return AppPrefs.isUpdatedTo(version);
    }

    /** Runs the step unless it already ran; a failing step is tried again at the next start. */
    public final void runUpgrade() {
        if (isDone()) {
            return;
        }
        try {
            upgrade();
            AppPrefs.markUpdatedTo(version);
        } catch (RuntimeException e) {
            com.galvonex.log.Logger.e("AppUpgrade", "upgrade to " + version + " failed: " + e.getMessage());
        }
    }

    protected abstract void upgrade();
}
