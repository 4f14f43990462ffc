/*
 * Passes the operation's activity and callback to the shared model's disableBluetoothAdapter. The
 * request carries no data, so the IProguard argument is not used.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.ResultCallback2;
import com.dornemex.xuntong.lightapp.runtime.sa.model.BluetoothLEModel;
import com.galvonex.android.service.base.IProguard;

/**
 * Serves bluetooth.closeBluetoothAdapter.
 */
public class CloseBluetoothAdapterOperation extends BleOperation<IProguard> {

    @Override
    protected void call(BluetoothLEModel model, IProguard data, ResultCallback2 callback) {
        model.disableBluetoothAdapter(mActivity, callback);
    }
}
