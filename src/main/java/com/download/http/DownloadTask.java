/*
 * Holds one download segment's byte range, read progress and state. DownloadManager sets the
 * start, end and resume position, HttpDownloader copies the end into limit and advances position
 * as it writes, and index ties callbacks back to the segment. comparePriority returns 0 for every
 * pair, so compareTo ranks all tasks equal.
 */
package com.download.http;

import com.download.sdk.core.BaseTask;
import com.a.a.a.download.callback.MultiTaskListener;

/**
 * @ClassName: DownloadTask
 */
public class DownloadTask extends BaseTask {

    /** begin, end position pointer */
    private long startPos = 0;
    /**
     * Holds the segment's last byte offset rather than a length, and prepareFile copies it into
     * limit for the Range header.
     */
    private long expectedSize = 0;

    /** read, limit position */
    private long position = 0;
    private long limit = 0;

    /** buffer size */
    private int bufferSize = 2 * 1024;

    /**
     * Key of this segment in the manager's maps, sent back with every progress and finish
     * callback.
     */
    public int index = 0;

    private MultiTaskListener listener = null;

    public int mState = 1;

    public DownloadTask(BaseTask downloadTask) {
        super(downloadTask);
    }

    public void setListener(MultiTaskListener listener) {
        this.listener = listener;
    }

    public int comparePriority(BaseTask excuteItem) {
        int ret = 0;
        return ret;
    }

    @Override
    public int compareTo(Object another) {
        return this.comparePriority((BaseTask)another);
    }

    @Override
    public int getState() {
        return mState;
    }

    public long getPosition() {
        return position;
    }

    public long getLimit() {
        return limit;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public MultiTaskListener getListener() {
        return listener;
    }

    public long getExpectedSize() {
        return expectedSize;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    public void setStartPos(long startPos) {
        this.startPos = startPos;
    }

    public void setExpectedSize(long expectedSize) {
        this.expectedSize = expectedSize;
    }

    @Override
    public void setState(int state) {
        mState = state;
    }

}
