package com.dornemex.xuntong.lightapp.runtime.sa.handler;

import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.event.BaseJsEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.CloudWorkUpdateEvent;

/**
 * Sends a pushed workbench card update to the page: the pushed message as it came.
 */
public class CardUpdateHandler extends BaseJsEvent<CloudWorkUpdateEvent> {

    @Override
    public void send(CloudWorkUpdateEvent data) {
        sendEvent(JsEvent.CARD_UPDATE, data == null || data.getJsonObject() == null ? "{}" : data.getJsonObject().toString());
    }
}
