package com.melvenix.android.recordediter;

/**
 * Result of {@link RecordEditerDialog}: the AMR file sent, or the dialog closed without sending.
 */
public interface RecordCallback {

    /** path of the AMR file, its length in ms, its format ("amr") and its size in bytes. */
    void onRecordComplete(String path, long durationMs, String format, long size);

    void onCancel(String reason);
}
