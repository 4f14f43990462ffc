package com.dornemex.xuntong.lightapp.runtime.sa.handler.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.event.BaseJsEvent;

/**
 * Sends the ble_connection_state_change event to the page with its data as JSON.
 */
public class BleConnectionStateChangeHandler extends BaseJsEvent<Object> {

    @Override
    public void send(Object data) {
        sendEvent(JsEvent.BLE_CONNECTION_STATE_CHANGE, toJson(data));
    }
}
