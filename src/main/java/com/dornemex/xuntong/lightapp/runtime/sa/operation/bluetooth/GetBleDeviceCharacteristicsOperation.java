/*
 * Passes the page's GetBLEDeviceCharacteristicsData and the operation's activity to the shared
 * model's getBLEDeviceCharacteristics. The result or error code reaches the page through the
 * callback built in BleOperation.execute.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.ResultCallback2;
import com.dornemex.xuntong.lightapp.runtime.sa.model.BluetoothLEModel;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.GetBLEDeviceCharacteristicsData;

/**
 * Serves bluetooth.getBLEDeviceCharacteristics.
 */
public class GetBleDeviceCharacteristicsOperation extends BleOperation<GetBLEDeviceCharacteristicsData> {

    @Override
    protected void call(BluetoothLEModel model, GetBLEDeviceCharacteristicsData data, ResultCallback2 callback) {
        model.getBLEDeviceCharacteristics(mActivity, data, callback);
    }
}
