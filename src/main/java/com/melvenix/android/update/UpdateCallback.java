package com.melvenix.android.update;

/**
 * Told how an app-update check or download goes; the status codes are the update manager's
 * (the caller maps them to its dialogs).
 */
public interface UpdateCallback {
    void onStatusChanged(int status);
}
