package com.dornemex.xuntong.lightapp.runtime.sa.handler;

import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.event.BaseJsEvent;

/**
 * Sends the web_view_scroll_change event to the page with its data as JSON.
 */
public class WebViewScrollChangeHandler extends BaseJsEvent<Object> {

    @Override
    public void send(Object data) {
        sendEvent(JsEvent.WEB_VIEW_SCROLL_CHANGE, toJson(data));
    }
}
