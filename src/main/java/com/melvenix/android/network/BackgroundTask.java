package com.melvenix.android.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.task.ApiCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs a callback's work on a background thread and hands the outcome to the main thread: the
 * callback's run(param) runs in the background, then onSuccess(param) or, when run threw,
 * onFail(param, exception) run on the main thread. Each task gets an id; cancelling it stops the
 * result from being delivered. The manager accessors are the names the callers use for this one
 * task runner.
 */
public class BackgroundTask {
    private static final BackgroundTask INSTANCE = new BackgroundTask();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<Integer, Future<?>> tasks = new ConcurrentHashMap<>();
    private ExecutorService executor;

    protected BackgroundTask() {
    }

    public static BackgroundTask getInstance() {
        return INSTANCE;
    }

    public static BackgroundTask getDefault() {
        return INSTANCE;
    }

    public static BackgroundTask getManager() {
        return INSTANCE;
    }

    public BackgroundTask getTaskManager() {
        return this;
    }

    public BackgroundTask getRequestManager() {
        return this;
    }

    public BackgroundTask getTaskQueue() {
        return this;
    }

    public BackgroundTask getQueue() {
        return this;
    }

    public BackgroundTask getExecutor() {
        return this;
    }

    public BackgroundTask getDispatcher() {
        return this;
    }

    /**
     * Makes sure the worker threads exist before tasks are queued.
     */
    public static synchronized void prepare() {
        if (INSTANCE.executor == null || INSTANCE.executor.isShutdown()) {
            INSTANCE.executor = Executors.newFixedThreadPool(4);
        }
    }

    /**
     * Queues the task and returns its id.
     */
    public static <T> int execute(final T param, final NetworkTaskCallback<T> callback) {
        prepare();
        final int id = INSTANCE.nextId.getAndIncrement();
        Runnable work = new Runnable() {
            @Override
            public void run() {
                AbsException error = null;
                try {
                    if (callback != null) {
                        callback.run(param);
                    }
                } catch (AbsException e) {
                    error = e;
                } catch (RuntimeException e) {
                    error = new AbsException(e.getMessage(), e);
                }
                final AbsException failure = error;
                if (Thread.currentThread().isInterrupted() || INSTANCE.tasks.remove(id) == null) {
                    return; // cancelled
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (failure == null) {
                            callback.onSuccess(param);
                        } else {
                            callback.onFail(param, failure);
                        }
                    }
                });
            }
        };
        FutureTask<Void> task = new FutureTask<>(work, null);
        INSTANCE.tasks.put(id, task);
        INSTANCE.executor.execute(task);
        return id;
    }

    public static <T> int runInBackground(T param, NetworkTaskCallback<T> callback) {
        return execute(param, callback);
    }

    public static <T> int runTask(T param, NetworkTaskCallback<T> callback) {
        return execute(param, callback);
    }

    public static <T> int runAsync(T param, NetworkTaskCallback<T> callback) {
        return execute(param, callback);
    }

    public static <T> int submit(T param, NetworkTaskCallback<T> callback) {
        return execute(param, callback);
    }

    public static <T> int onBatchTask(T param, NetworkTaskCallback<T> callback) {
        return execute(param, callback);
    }

    /**
     * Runs an ApiCallback: runInBackground(data, context) in the background, then onSuccess(200,
     * data) or onFail(code, data, exception) on the main thread.
     */
    public <T> int execute(final ApiCallback<T> callback, final Context context) {
        return execute(callback.getData(), new NetworkTaskCallback<T>() {
            @Override
            public void run(T data) throws AbsException {
                callback.runInBackground(data, context);
            }

            @Override
            public void onSuccess(T data) {
                callback.onSuccess(200, data);
            }

            @Override
            public void onFail(T data, AbsException e) {
                callback.onFail(e.getErrorCode(), data, e);
            }
        });
    }

    /**
     * Cancels the task; its callbacks will not be called. Returns false when it had already
     * finished or was never queued.
     */
    public boolean cancel(int id, boolean mayInterrupt) {
        Future<?> future = tasks.remove(id);
        return future != null && future.cancel(mayInterrupt);
    }

    public boolean cancelTask(int id, boolean mayInterrupt) {
        return cancel(id, mayInterrupt);
    }

    public boolean cancelRequest(int id, boolean mayInterrupt) {
        return cancel(id, mayInterrupt);
    }

    /**
     * The work of a task and what to do with its outcome. run, onSuccess and one error method are
     * what a task implements; the other names hand on to them, so a task may override whichever
     * name it uses.
     */
    public abstract static class NetworkTaskCallback<T> {
        public void run(T param) throws AbsException {
            doInBackground(param);
        }

        public void doInBackground(T param) throws AbsException {
        }

        public void onSuccess(T param) {
            success(param);
        }

        public void success(T param) {
            handleSuccess(param);
        }

        public void handleSuccess(T param) {
            onResult(param);
        }

        public void onResult(T param) {
        }

        public void onFail(T param, AbsException e) {
            onError(param, e);
        }

        public void onError(T param, AbsException e) {
            onFailure(param, e);
        }

        public void onFailure(T param, AbsException e) {
            fail(param, e);
        }

        public void fail(T param, AbsException e) {
            handleError(param, e);
        }

        public void handleError(T param, AbsException e) {
            onException(param, e);
        }

        public void onException(T param, AbsException e) {
        }
    }

    public abstract static class NetworkTask<T> extends NetworkTaskCallback<T> {
    }

    public abstract static class TaskCallback<T> extends NetworkTaskCallback<T> {
    }
}
