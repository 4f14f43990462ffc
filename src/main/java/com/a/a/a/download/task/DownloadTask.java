/*
 * Keeps a download task's current result code and its ResultListener on top of BaseTask. setState
 * logs the code's readable name and stores it. After FilePreparer finishes, DownloadThread reads
 * getState and getCallback to dispatch the outcome.
 */
package com.a.a.a.download.task;

import android.os.Environment;

import com.app.download.core.BaseTask;
import com.a.a.a.download.callback.DownloadListeners;
import com.a.a.a.download.callback.ResultNames;
import com.app.download.util.LogUtil;

/**
 * 任务封装 - 状态与回调接口处理
 */
public class DownloadTask extends BaseTask {

    /**
     * Built once when the class is initialized, from the external storage root.
     */
    public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + "/freeload/downloadfile";

    private DownloadListeners.ResultListener callback = null; // 回调接口

    /**
     * Starts as RESULT_SUCCESS, so a task that never passes through setState reports success.
     */
    public int mState = ResultNames.RESULT_SUCCESS;

    public DownloadTask() {
        super();
    }

    public DownloadTask(BaseTask rhs) {
        super(rhs);
    }

    public void setCallback(DownloadListeners.ResultListener callback) {
        this.callback = callback;
    }

    /**
     * Every pair of tasks compares equal, so priority ordering gives no task precedence.
     */
    public int comparePriority(BaseTask rhs) {
        return 0;
    }

    @Override
    public int compareTo(Object o) {
        // The cast is unchecked, so an argument that is not a BaseTask throws ClassCastException.
        return comparePriority((BaseTask) o);
    }

    @Override
    public int getState() {
        return this.mState;
    }

    public DownloadListeners.ResultListener getCallback() {
        return this.callback;
    }

    @Override
    public void setState(int mState) {
        LogUtil.log("request(Prepare) 设置状态: " + ResultNames.describeResult(mState));
        this.mState = mState;
    }

}
