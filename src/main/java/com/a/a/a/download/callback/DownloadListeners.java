/*
 * Groups the four callback interfaces that CallbackDispatcher invokes on the Handler thread. Each
 * has an error method that takes a ResultNames code. The MultiTaskListener methods also carry the
 * int id passed through by dispatchChange or dispatchByteProgress.
 */
package com.a.a.a.download.callback;

import com.app.download.core.BaseTask;

public class DownloadListeners {

    /**
     * 投递 准备状态的回调接口
     */
    public interface ProgressListener {
        void onError(int errorCode);

        // 准备状态 更新进度回调
        void onProgress(long finishedSize, long totalSize);

        void onFinish(BaseTask task);
    }

    public interface StateListener {

        /**
         * StateDelivery calls this when the dispatched code equals RESULT_SUCCESS.
         */
        void onStart(BaseTask task);

        void onError(int errorCode);
    }

    /**
     * 多任务 回调 接口
     */
    public interface MultiTaskListener {

        void onError(int id, int errorCode);

        // 下载 过程中的回调 - 参数正常是已下载大小和下载的总大小
        void onProgress(int id, long downloadSize, long totalSize);

        // 多任务状态回调
        void onFinish(int id, BaseTask task);
    }

    /**
     * 下载结果监听
     */
    public interface ResultListener {

        void onFinish(BaseTask task);

        void onError(int errorCode);
    }
}
