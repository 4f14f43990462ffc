package com.dornemex.eas.eclite.ui.async;

/**
 * 接口回调抽象类.
 */
public abstract class NetCallback<T> {
    public void onStart(T response) {
    }

    /**
     * A subclass overrides onResult, or one of the names callers also use for it: onResponse,
     * handleResponse, handleResult, onCallback. Each passes the response on to the next. onStart and
     * onCancel do nothing unless a subclass overrides them.
     */
    public void onResult(T response) {
        onResponse(response);
    }

    public void onResponse(T response) {
        handleResponse(response);
    }

    public void handleResponse(T response) {
        handleResult(response);
    }

    public void handleResult(T response) {
        onCallback(response);
    }

    public void onCallback(Object response) {
    }

    public void onCancel(T response) {
    }
}
