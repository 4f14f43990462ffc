package com.dornemex.xuntong.lightapp.runtime.sa.handler;

import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.event.BaseJsEvent;

/**
 * Sends the title_double_click event to the page with its data as JSON.
 */
public class TitleDoubleClickHandler extends BaseJsEvent<Object> {

    @Override
    public void send(Object data) {
        sendEvent(JsEvent.TITLE_DOUBLE_CLICK, toJson(data));
    }
}
