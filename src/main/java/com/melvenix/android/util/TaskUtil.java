/*
 * Starts AsyncTasks on the shared thread pool so they can run in parallel instead of one after
 * another.
 */
package com.melvenix.android.util;

import android.os.AsyncTask;
import android.os.Build;

public class TaskUtil {

    public static <Params, Progress, Result> void executeAsyncTask(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        // executeOnExecutor does not exist below Honeycomb, so plain execute is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }

    /**
     * Runs a task that takes no parameters on the thread pool.
     */
    public static void execute(AsyncTask<Void, ?, ?> task) {
        executeTask(task);
    }

    /**
     * Unlike executeAsyncTask, this method and executeTask call executeOnExecutor with no version
     * check.
     */
    public static <Params> void execute(AsyncTask<Params, ?, ?> task, Params[] params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public static void executeTask(AsyncTask<Void, ?, ?> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
