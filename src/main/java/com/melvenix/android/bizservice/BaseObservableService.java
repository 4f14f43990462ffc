package com.melvenix.android.bizservice;

import android.os.Message;

/**
 * A service with registered listeners: notifyUpdate(type, args) hands the update to every
 * listener on the main thread through dispatchUpdate; messages posted to the service's handler
 * reach handleMessage.
 */
public abstract class BaseObservableService<L extends BaseObservableService.Listener, T> extends ClientDispatcher<L, T> {

    public interface Listener {
    }

    protected abstract void dispatchUpdate(L listener, T type, Object... args);

    protected void handleMessage(Message msg) {
    }

    @Override
    protected final void notifyClient(L listener, T type, Object... args) {
        dispatchUpdate(listener, type, args);
    }

    @Override
    protected final void onMessage(Message msg) {
        handleMessage(msg);
    }

    protected void notifyUpdate(final T type, final Object... args) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(type, args);
            }
        });
    }
}
