package com.melvenix.android.update;

/**
 * Told each step of the in-app upgrade download: the status text and the step flag of
 * {@link com.melvenix.android.download.DownloadManager}.
 */
public interface UpgradeStepListener {
    void onStep(String status, int flag);
}
