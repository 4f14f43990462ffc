package com.melvenix.android.task;

import android.content.Context;

import com.melvenix.android.network.exception.AbsException;

/**
 * A task run by BackgroundTask.getInstance().execute(callback, context): the background step,
 * then the success or failure step on the main thread, all with the data given here. Each step
 * has the two names the callers use; the first hands on to the second.
 */
public abstract class ApiCallback<T> {
    private final T data;

    public ApiCallback(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void runInBackground(T data, Context context) throws AbsException {
        onSuccess(data, context);
    }

    public void onSuccess(T data, Context context) throws AbsException {
    }

    public void onSuccess(int statusCode, T data) {
        onCancel(statusCode, data);
    }

    public void onCancel(int statusCode, T data) {
    }

    public void onFail(int statusCode, T data, AbsException e) {
        onFailed(statusCode, data, e);
    }

    public void onFailed(int statusCode, T data, AbsException e) {
    }
}
