package com.dornemex.xuntong.lightapp.runtime.sa.handler;

import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.event.BaseJsEvent;

/**
 * Sends the keyboard_change event to the page with its data as JSON.
 */
public class KeyboardChangeHandler extends BaseJsEvent<Object> {

    @Override
    public void send(Object data) {
        sendEvent(JsEvent.KEYBOARD_CHANGE, toJson(data));
    }
}
