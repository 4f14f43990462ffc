package com.dornemex.eas.eclite.ui.async;

/**
 * 接口回调抽象类.
 */
public abstract class NetCallback<T> {
    public void onStart(T response) {
    }

    /**
     * Only onResult must be overridden. onStart and onCancel do nothing unless a subclass
     * overrides them.
     */
    public abstract void onResult(T response);

    public void onCancel(T response) {
    }
}
