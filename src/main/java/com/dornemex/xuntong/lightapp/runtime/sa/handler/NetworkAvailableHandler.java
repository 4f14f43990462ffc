package com.dornemex.xuntong.lightapp.runtime.sa.handler;

import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.event.BaseJsEvent;

/**
 * Sends the network_available event to the page with its data as JSON.
 */
public class NetworkAvailableHandler extends BaseJsEvent<Object> {

    @Override
    public void send(Object data) {
        sendEvent(JsEvent.NETWORK_AVAILABLE, toJson(data));
    }
}
