package com.dornemex.xuntong.lightapp.runtime.sa.handler.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.event.BaseJsEvent;

/**
 * Sends the bluetooth_device_found event to the page with its data as JSON.
 */
public class BluetoothDeviceFoundHandler extends BaseJsEvent<Object> {

    @Override
    public void send(Object data) {
        sendEvent(JsEvent.BLUETOOTH_DEVICE_FOUND, toJson(data));
    }
}
