/*
 * Passes the page's ReadBLECharacteristicValueData and the operation's activity to the shared
 * model's readCharacteristicValue. The result or error code reaches the page through the callback
 * built in BleOperation.execute.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.ResultCallback2;
import com.dornemex.xuntong.lightapp.runtime.sa.model.BluetoothLEModel;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.ReadBLECharacteristicValueData;

/**
 * Serves bluetooth.readBLECharacteristicValue.
 */
public class ReadBleCharacteristicValueOperation extends BleOperation<ReadBLECharacteristicValueData> {

    @Override
    protected void call(BluetoothLEModel model, ReadBLECharacteristicValueData data, ResultCallback2 callback) {
        model.readCharacteristicValue(mActivity, data, callback);
    }
}
