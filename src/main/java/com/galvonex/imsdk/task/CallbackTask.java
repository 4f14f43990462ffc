/*
 * Pairs a request with a typed callback. The request is serialized into the properties when the
 * task is built. When reply bytes arrive, they are decoded on the IMExecutors executor into a
 * Response and handed to onSuccess or onError.
 */
package com.galvonex.imsdk.task;

import android.os.RemoteException;

import com.galvonex.imsdk.core.Callback2;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

abstract public class CallbackTask<T> extends BaseTask {
    public Request request;
    public Callback2<T> callback;

    public CallbackTask(Request request) {
        this.request = request;
        // The bytes are taken once here, so a subclass that later changes the request has to store
        // them again.
        properties.putByteArray("request_byte", IMExecutors.serialize(request));
    }

    public void setCallback(Callback2<T> callback) {
        this.callback = callback;
    }

    abstract public void onSuccess(String jsonStr);

    abstract public void onError(int code, String msg);

    @Override
    public void onDataReceived(final byte[] b) throws RemoteException {
        if (callback == null) return;
        IMExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // notified is set before onSuccess or onError runs, so an exception thrown inside
                // them is only printed and does not cause a second onError with ERROR_UNKNOWN; a
                // failure while decoding still reports ERROR_UNKNOWN.
                boolean notified = false;
                try {
                    Response response = (Response) IMExecutors.deserialize(b);
                    if (response.isSuccess()) {
                        notified = true;
                        onSuccess((String) response.getResult());
                    } else {
                        notified = true;
                        onError(response.getError().getErrorCode(), response.getError().getErrorMessage());
                    }
                } catch (Exception e) {
                    if (!notified) {
                        onError(ERROR_UNKNOWN, e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        });
    }
}
