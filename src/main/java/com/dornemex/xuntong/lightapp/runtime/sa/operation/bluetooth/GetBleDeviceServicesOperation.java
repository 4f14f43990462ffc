/*
 * Passes the page's BLEDeviceData and the operation's activity to the shared model's
 * getBLEDeviceServices. The model's answer reaches the page through BleOperation's success or
 * coded-failure callback.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.ResultCallback2;
import com.dornemex.xuntong.lightapp.runtime.sa.model.BluetoothLEModel;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.BLEDeviceData;

/**
 * Serves bluetooth.getBLEDeviceServices.
 */
public class GetBleDeviceServicesOperation extends BleOperation<BLEDeviceData> {

    @Override
    protected void call(BluetoothLEModel model, BLEDeviceData data, ResultCallback2 callback) {
        model.getBLEDeviceServices(mActivity, data, callback);
    }
}
