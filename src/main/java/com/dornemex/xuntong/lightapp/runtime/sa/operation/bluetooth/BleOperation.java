package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.ResultCallback2;
import com.dornemex.xuntong.lightapp.runtime.sa.model.BluetoothLEModel;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseOperation;
import com.galvonex.android.service.base.IProguard;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * A bluetooth.* call served by BluetoothLEModel; the model's answer goes back to the page, and
 * the page becomes the one the model's events go to.
 */
public abstract class BleOperation<Data extends IProguard> extends BaseOperation<Data> {

    @Override
    protected void execute(Data data) {
        BluetoothLEModel model = BluetoothLEModel.getInstance();
        model.pageRef = new WeakReference<>(view);
        call(model, data, new ResultCallback2() {
            @Override
            public void onSuccess(JSONObject result) {
                callbackSuccess(result);
            }

            @Override
            public void onError(int code, String error) {
                callbackFailCode(code, error);
            }
        });
    }

    protected abstract void call(BluetoothLEModel model, Data data, ResultCallback2 callback);
}
