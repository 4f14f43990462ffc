/*
 * Moves download callbacks onto the thread of a given Android Handler. Each dispatch method packs
 * its arguments into a small Runnable and posts it through an Executor that wraps handler.post, so
 * listeners run on that Handler's Looper, not on the caller's thread. When a delivery runs, it
 * drops the event without notice if the task or listener is null. Result-bearing deliveries call
 * the success method only for RESULT_SUCCESS and pass any other code to onError. DownloadThread
 * calls dispatchFinish after each prepare.
 */
package com.a.a.a.download.callback;

import android.os.Handler;

import com.app.download.core.BaseTask;

import java.util.concurrent.Executor;

public class CallbackDispatcher implements DownloadDispatcher {
    /**
     * Every dispatch method shares this one posting path, which holds the Handler captured by the
     * constructor.
     */
    private final Executor executor;

    /**
     * The handler is only used at dispatch time, so a null handler fails on the first dispatch
     * rather than here.
     */
    public CallbackDispatcher(final Handler handler) {
        this.executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                // The boolean returned by post is ignored, so a delivery refused by a Handler
                // whose Looper has quit is dropped without notice.
                handler.post(command);
            }
        };
    }

    /**
     * Routes a prepare outcome to a ProgressListener: onFinish(task) for RESULT_SUCCESS and
     * onError(result) for every other code. Progress updates go through dispatchProgress instead.
     */
    @Override
    public void dispatchPrepare(BaseTask task, DownloadListeners.ProgressListener listener, int result) {
        executor.execute(new PrepareDelivery(task, listener, result));
    }

    @Override
    public void dispatchProgress(BaseTask task, DownloadListeners.ProgressListener listener, long finishedSize, long totalSize) {
        executor.execute(new ProgressDelivery(task, listener, finishedSize, totalSize));
    }

    @Override
    public void dispatchState(BaseTask task, DownloadListeners.StateListener listener, int result) {
        executor.execute(new StateDelivery(task, listener, result));
    }

    /**
     * The id is passed through unchanged, and the listener receives it on both the success and the
     * error path.
     */
    @Override
    public void dispatchChange(BaseTask task, DownloadListeners.MultiTaskListener listener, int id, int result) {
        executor.execute(new ChangeDelivery(task, listener, id, result));
    }

    @Override
    public void dispatchByteProgress(BaseTask task, DownloadListeners.MultiTaskListener listener, int id, long finishedSize, long totalSize) {
        executor.execute(new ByteProgressDelivery(task, listener, id, finishedSize, totalSize));
    }

    /**
     * DownloadThread calls this with the task's state. For example, state 11
     * (RESULT_FAILED_PREPARE_GETSIZE) becomes onError(11) on the Handler thread.
     */
    @Override
    public void dispatchFinish(BaseTask task, DownloadListeners.ResultListener listener, int result) {
        executor.execute(new FinishDelivery(task, listener, result));
    }

    /**
     * The arguments are captured at dispatch time. The task is a shared object, though, so the
     * listener sees its fields as they stand when run executes, not as they were when posted.
     */
    private class PrepareDelivery implements Runnable {

        private final BaseTask task;
        private final DownloadListeners.ProgressListener listener;
        private final int code;

        private PrepareDelivery(BaseTask task, DownloadListeners.ProgressListener listener, int code) {
            this.task = task;
            this.listener = listener;
            this.code = code;
        }

        @Override
        public void run() {
            // The null check runs on the Handler thread at delivery time, and a null task or
            // listener ends the delivery with no error reported.
            if (null == this.task || null == this.listener) {
                return;
            }

            // Only RESULT_SUCCESS (1) counts as success, so RESULT_CANCELED (2) and
            // RESULT_PROGRESS (100) both end up in onError.
            if (code == ResultNames.RESULT_SUCCESS) {
                listener.onFinish(task);
            } else {
                listener.onError(code);
            }
        }
    }

    private class ByteProgressDelivery implements Runnable {

        private final BaseTask task;
        private final DownloadListeners.MultiTaskListener listener;
        private final long bytes;
        private final long mTotalSize;
        private final int mId;

        private ByteProgressDelivery(BaseTask task, DownloadListeners.MultiTaskListener listener, int id, long bytes, long totalSize) {
            this.task = task;
            this.listener = listener;
            this.bytes = bytes;
            this.mTotalSize = totalSize;
            this.mId = id;
        }

        @Override
        public void run() {
            if (null == this.task || null == this.listener) {
                return;
            }

            // The values are forwarded without range checks, exactly as the caller passed them.
            listener.onProgress(mId, bytes, mTotalSize);

        }
    }

    private class ChangeDelivery implements Runnable {

        private final BaseTask task;
        private final DownloadListeners.MultiTaskListener listener;
        private final int code;
        private final int mId;

        private ChangeDelivery(BaseTask task, DownloadListeners.MultiTaskListener listener, int id, int code) {
            this.task = task;
            this.listener = listener;
            this.code = code;
            this.mId = id;
        }

        @Override
        public void run() {
            if (null == this.task || null == this.listener) {
                return;
            }

            if (code == ResultNames.RESULT_SUCCESS) {
                listener.onFinish(mId, task);
            } else {
                listener.onError(mId, code);
            }
        }
    }

    private class ProgressDelivery implements Runnable {

        private final BaseTask task;
        private final DownloadListeners.ProgressListener listener;
        private final long bytes;
        private final long mTotalSize;

        private ProgressDelivery(BaseTask task, DownloadListeners.ProgressListener listener, long bytes, long totalSize) {
            this.task = task;
            this.listener = listener;
            this.bytes = bytes;
            this.mTotalSize = totalSize;
        }

        @Override
        public void run() {
            if (null == this.task || null == this.listener) {
                return;
            }

            listener.onProgress(bytes, mTotalSize);
        }
    }

    private class FinishDelivery implements Runnable {

        private final BaseTask task;
        private final DownloadListeners.ResultListener listener;
        private final int code;

        private FinishDelivery(BaseTask task, DownloadListeners.ResultListener listener, int code) {
            this.task = task;
            this.listener = listener;
            this.code = code;
        }

        @Override
        public void run() {
            if (null == this.task || null == this.listener) {
                return;
            }

            if (code == ResultNames.RESULT_SUCCESS) {
                listener.onFinish(task);
            } else {
                listener.onError(code);
            }
        }
    }

    /**
     * Unlike the other result deliveries, success here maps to onStart rather than onFinish.
     */
    private class StateDelivery implements Runnable {

        private final BaseTask task;
        private final DownloadListeners.StateListener listener;
        private final int code;

        private StateDelivery(BaseTask task, DownloadListeners.StateListener listener, int code) {
            this.task = task;
            this.listener = listener;
            this.code = code;
        }

        @Override
        public void run() {
            if (null == this.task || null == this.listener) {
                return;
            }

            if (code == ResultNames.RESULT_SUCCESS) {
                listener.onStart(task);
            } else {
                listener.onError(code);
            }
        }
    }
}
