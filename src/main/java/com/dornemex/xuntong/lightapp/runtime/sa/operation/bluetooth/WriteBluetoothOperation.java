/*
 * Writes to a Bluetooth device through the shared SubscriptionManager and reports the asynchronous
 * result to the page. On success the returned JSON object goes out through callbackSuccess, and on
 * error the code and message go out through callbackFailCode.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.ResultCallback2;
import com.dornemex.xuntong.lightapp.runtime.sa.model.SubscriptionManager;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.WriteBluetoothDeviceData;

import org.json.JSONObject;

public class WriteBluetoothOperation extends BaseOperation<WriteBluetoothDeviceData> {

    @Override
    protected void execute(WriteBluetoothDeviceData data) {
        // The typed payload goes to the manager as received, and this method makes no null or
        // field check on it.
        SubscriptionManager.getInstance().writeBluetoothDevice(data, new ResultCallback2() {
            @Override
            public void onSuccess(JSONObject content) {
                callbackSuccess(content);
            }

            @Override
            public void onError(int code, String errorMsg) {
                callbackFailCode(code, errorMsg);
            }
        });
    }

}
