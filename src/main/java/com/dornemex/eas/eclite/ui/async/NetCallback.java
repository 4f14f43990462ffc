package com.dornemex.eas.eclite.ui.async;

/**
 * 接口回调抽象类.
 */
public abstract class NetCallback<T> {
    public void onStart(T response) {
    }

    /**
     * A subclass overrides onResult, or onResponse, the name some callers use for it. onStart and
     * onCancel do nothing unless a subclass overrides them.
     */
    public void onResult(T response) {
        onResponse(response);
    }

    public void onResponse(T response) {
    }

    public void onCancel(T response) {
    }
}
