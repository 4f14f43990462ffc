package com.melvenix.android.update;

/**
 * Told each step of an update download: the status text (progress as "1.20M/8.00M" while
 * downloading) and the step code of {@link com.melvenix.android.download.ApkDownloader}.
 */
public interface ProgressListener {
    void onProgress(String status, int code);
}
