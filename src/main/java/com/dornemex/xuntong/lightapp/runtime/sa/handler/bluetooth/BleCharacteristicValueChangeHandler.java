package com.dornemex.xuntong.lightapp.runtime.sa.handler.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.event.BaseJsEvent;

/**
 * Sends the ble_characteristic_value_change event to the page with its data as JSON.
 */
public class BleCharacteristicValueChangeHandler extends BaseJsEvent<Object> {

    @Override
    public void send(Object data) {
        sendEvent(JsEvent.BLE_CHARACTERISTIC_VALUE_CHANGE, toJson(data));
    }
}
