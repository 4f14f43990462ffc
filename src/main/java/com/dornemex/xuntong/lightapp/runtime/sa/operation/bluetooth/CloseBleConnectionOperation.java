/*
 * Passes the page's CloseBLEConnectionData and the operation's activity to the shared model's
 * closeBLEConnection. The model answers through the callback that BleOperation wraps, which
 * reaches the page as success or a coded failure.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.ResultCallback2;
import com.dornemex.xuntong.lightapp.runtime.sa.model.BluetoothLEModel;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.CloseBLEConnectionData;

/**
 * Serves bluetooth.closeBLEConnection.
 */
public class CloseBleConnectionOperation extends BleOperation<CloseBLEConnectionData> {

    @Override
    protected void call(BluetoothLEModel model, CloseBLEConnectionData data, ResultCallback2 callback) {
        model.closeBLEConnection(mActivity, data, callback);
    }
}
