/*
 * Hands a page's BLE characteristic write to the BluetoothLEModel given by BleOperation, which
 * answers the page through the callback.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.ResultCallback2;
import com.dornemex.xuntong.lightapp.runtime.sa.model.BluetoothLEModel;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.WriteBLECharacteristicValueData;

/**
 * Serves bluetooth.writeBLECharacteristicValue.
 */
public class WriteBleCharacteristicValueOperation extends BleOperation<WriteBLECharacteristicValueData> {

    @Override
    protected void call(BluetoothLEModel model, WriteBLECharacteristicValueData data, ResultCallback2 callback) {
        // Nothing is returned here; the model reports success or failure through callback itself.
        model.writeCharacteristicValue(mActivity, data, callback);
    }
}
