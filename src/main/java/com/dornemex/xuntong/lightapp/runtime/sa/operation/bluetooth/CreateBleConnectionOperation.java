/*
 * Opens a BLE connection through the shared model. It passes the activity, an owner id and the
 * page's CreateBLEConnectionData, and the model's answer goes back through BleOperation's
 * callback.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.AppInfoProvider;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.ResultCallback2;
import com.dornemex.xuntong.lightapp.runtime.sa.model.BluetoothLEModel;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.CreateBLEConnectionData;

/**
 * Serves bluetooth.createBLEConnection; the connection is recorded under the app the container
 * shows (its AppInfoProvider).
 */
public class CreateBleConnectionOperation extends BleOperation<CreateBLEConnectionData> {

    private AppInfoProvider appInfo;

    @Override
    protected void onStarted(Object obj) {
        // A start object that is not an AppInfoProvider, including null, leaves appInfo null.
        appInfo = obj instanceof AppInfoProvider ? (AppInfoProvider) obj : null;
    }

    @Override
    protected void call(BluetoothLEModel model, CreateBLEConnectionData data, ResultCallback2 callback) {
        // Without an AppInfoProvider, the page's pageId is recorded as the connection's owner in
        // place of an app id.
        model.createBLEConnection(mActivity, appInfo == null ? pageId : appInfo.getAppId(), data, callback);
    }
}
