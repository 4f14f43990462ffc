package com.melvenix.android.bizservice;

/**
 * The microphone recorder (RecordService) and what it tells its listeners.
 */
public interface IRecordService {

    enum ErrorType {
        RECORD_ERROR,
        PERMISSION_ERROR,
        OTHER_ERROR
    }

    /**
     * Told when a recording failed or ended: the file, its length in seconds, its format, its
     * size in bytes, whether it stopped at the time limit, and its kind. The service calls the
     * onError/onRecordStop names.
     */
    interface RecordListener {
        void onRecordError(ErrorType errorType, String message, boolean shouldBack);

        void onRecordFinish(String path, long len, String format, long size, boolean isTimeout, int recordType);

        default void onError(ErrorType errorType, String message, Boolean shouldBack) {
            onRecordError(errorType, message, shouldBack != null && shouldBack);
        }

        default void onRecordStop(String path, Long len, String format, Long size, Boolean isTimeout, Integer recordType) {
            onRecordFinish(path, len, format, size, isTimeout != null && isTimeout, recordType == null ? 0 : recordType);
        }
    }

    /**
     * A listener that takes the finished recording under the name onRecordFinished.
     */
    interface RecordCallback extends RecordListener {
        void onRecordFinished(String localId, long len, String format, long size, boolean isCache, int recordType);

        @Override
        default void onRecordFinish(String path, long len, String format, long size, boolean isTimeout, int recordType) {
            onRecordFinished(path, len, format, size, isTimeout, recordType);
        }
    }
}
