package com.galvonex.update;

/**
 * Progress of an update download: the text (a size such as "3.5M/10M" while loading) and a code
 * (0 start, 1 progress, 2 success, other values failures). The two download managers name the
 * callback differently; the first hands on to the second.
 */
public interface DownloadStatusListener {

    default void onDownloadStatus(String msg, int code) {
        onStatusUpdate(msg, code);
    }

    default void onStatusUpdate(String msg, int code) {
    }
}
