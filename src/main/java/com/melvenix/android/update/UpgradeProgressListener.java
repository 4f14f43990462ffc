package com.melvenix.android.update;

/**
 * Told the stage the upgrade has reached (for example 4 when the installer starts).
 */
public interface UpgradeProgressListener {
    void onProgress(int step);
}
