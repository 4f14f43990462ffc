package com.dornemex.xuntong.lightapp.runtime.sa.handler.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.event.BaseJsEvent;

/**
 * Sends the bluetooth_connection_state_change event to the page with its data as JSON.
 */
public class BluetoothConnectionStateChangeHandler extends BaseJsEvent<Object> {

    @Override
    public void send(Object data) {
        sendEvent(JsEvent.BLUETOOTH_CONNECTION_STATE_CHANGE, toJson(data));
    }
}
