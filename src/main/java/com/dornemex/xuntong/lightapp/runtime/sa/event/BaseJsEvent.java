package com.dornemex.xuntong.lightapp.runtime.sa.event;

import com.dornemex.xuntong.lightapp.runtime.sa.bridge.BridgeHost;
import com.dornemex.xuntong.lightapp.runtime.sa.common.CallbackDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.handler.JsEventHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.request.IProguardKeeper;

/**
 * An event handler for one kind of event data; send() triggers the page's listeners.
 */
public abstract class BaseJsEvent<T> extends JsEventHandler {

    private BridgeHost host;

    @Override
    @SuppressWarnings("unchecked")
    public void handle(BridgeHost host, IProguardKeeper data) {
        this.host = host;
        if (host != null) {
            send((T) data);
        }
    }

    public abstract void send(T data);

    protected void sendEvent(JsEvent event, String json) {
        CallbackDispatcher.getInstance().triggerEvent(host, event, json);
    }

    /** The event data as JSON; no data is sent as {}. */
    protected static String toJson(Object data) {
        return data == null ? "{}" : GsonHolder.getDefaultGson().toJson(data);
    }
}
