package com.melvenix.android.recordediter;

/**
 * The JS bridge's view of {@link RecordCallback}: a finished recording is onRecordFinished, a
 * cancelled one onRecordError with the reason.
 */
public interface RecordEditerListener extends RecordCallback {

    void onRecordFinished(String localId, long len, String format, long size);

    void onRecordError(String error);

    @Override
    default void onRecordComplete(String path, long durationMs, String format, long size) {
        onRecordFinished(path, durationMs, format, size);
    }

    @Override
    default void onCancel(String reason) {
        onRecordError(reason);
    }
}
