/*
 * Passes the page's NotifyBLECharacteristicValueChangeData and the operation's activity to the
 * shared model's notifyCharacteristicChange. The model's answer reaches the page as success or a
 * coded failure through the callback that BleOperation wraps.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.ResultCallback2;
import com.dornemex.xuntong.lightapp.runtime.sa.model.BluetoothLEModel;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.NotifyBLECharacteristicValueChangeData;

/**
 * Serves bluetooth.notifyBLECharacteristicValueChange.
 */
public class NotifyBleCharacteristicChangeOperation extends BleOperation<NotifyBLECharacteristicValueChangeData> {

    @Override
    protected void call(BluetoothLEModel model, NotifyBLECharacteristicValueChangeData data, ResultCallback2 callback) {
        model.notifyCharacteristicChange(mActivity, data, callback);
    }
}
