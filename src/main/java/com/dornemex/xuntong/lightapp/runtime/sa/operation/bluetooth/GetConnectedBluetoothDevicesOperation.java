/*
 * Passes the page's GetConnectedBluetoothDeviceData and the operation's activity to the shared
 * model's getConnectedBluetoothDevices. The result or error code reaches the page through the
 * callback built in BleOperation.execute.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.ResultCallback2;
import com.dornemex.xuntong.lightapp.runtime.sa.model.BluetoothLEModel;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.GetConnectedBluetoothDeviceData;

/**
 * Serves bluetooth.getConnectedBluetoothDevices.
 */
public class GetConnectedBluetoothDevicesOperation extends BleOperation<GetConnectedBluetoothDeviceData> {

    @Override
    protected void call(BluetoothLEModel model, GetConnectedBluetoothDeviceData data, ResultCallback2 callback) {
        model.getConnectedBluetoothDevices(mActivity, data, callback);
    }
}
