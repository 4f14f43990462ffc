package com.dornemex.xuntong.lightapp.runtime.sa.handler;

import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.event.BaseJsEvent;

/**
 * Sends the top_guide_tapped event to the page with its data as JSON.
 */
public class TopGuideTappedHandler extends BaseJsEvent<Object> {

    @Override
    public void send(Object data) {
        sendEvent(JsEvent.TOP_GUIDE_TAPPED, toJson(data));
    }
}
