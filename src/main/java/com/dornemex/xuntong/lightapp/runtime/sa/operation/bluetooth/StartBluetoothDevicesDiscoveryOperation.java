/*
 * Starts discovery on the shared model with the page's service filter, duplicate flag and
 * interval. These are the three Params fields filled from the request, and the model answers
 * through BleOperation's callback.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.ResultCallback2;
import com.dornemex.xuntong.lightapp.runtime.sa.model.BluetoothLEModel;
import com.galvonex.android.service.base.IProguard;

/**
 * Serves bluetooth.startBluetoothDevicesDiscovery: services filters by service UUID, interval
 * batches the found devices (seconds, 0 reports each at once).
 */
public class StartBluetoothDevicesDiscoveryOperation extends BleOperation<StartBluetoothDevicesDiscoveryOperation.Params> {

    public static class Params implements IProguard {
        public String[] services;
        public boolean allowDuplicatesKey;
        public int interval;
    }

    @Override
    protected void call(BluetoothLEModel model, Params data, ResultCallback2 callback) {
        // A request without data runs with default Params: services null, allowDuplicatesKey false
        // and interval 0.
        if (data == null) {
            data = new Params();
        }
        model.startBluetoothDiscovery(mActivity, data.services, data.allowDuplicatesKey, data.interval, callback);
    }
}
