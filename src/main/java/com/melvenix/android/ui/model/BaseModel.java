package com.melvenix.android.ui.model;

import android.os.Message;

/**
 * Event forwarder holding its clients strongly (see StrongRefModel), with the callback names the
 * gallery and app-choice models implement.
 */
public abstract class BaseModel<Client, Type> extends StrongRefModel<Client, Type> {

    protected abstract void notifyCallback(Client client, Type type, Object... datas);

    protected abstract void handleMessage(Message message);

    @Override
    protected void dispatchEvent(Client client, Type type, Object... obj) {
        notifyCallback(client, type, obj);
    }

    @Override
    protected void handleUiMessage(Message msg) {
        handleMessage(msg);
    }
}
