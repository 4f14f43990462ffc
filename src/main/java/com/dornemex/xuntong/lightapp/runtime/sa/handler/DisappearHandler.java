package com.dornemex.xuntong.lightapp.runtime.sa.handler;

import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.event.BaseJsEvent;

/**
 * Sends the disappear event to the page with its data as JSON.
 */
public class DisappearHandler extends BaseJsEvent<Object> {

    @Override
    public void send(Object data) {
        sendEvent(JsEvent.DISAPPEAR, toJson(data));
    }
}
