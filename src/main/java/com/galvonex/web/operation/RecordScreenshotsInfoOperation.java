/*
 * Bridge operation whose data type is ConfirmCallback. Handling ignores the request and response
 * and reports success by calling onResult with true on every call.
 */
package com.galvonex.web.operation;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.TypedJsOperation;

public class RecordScreenshotsInfoOperation extends TypedJsOperation<RecordScreenshotsInfoOperation.ConfirmCallback> {

    public RecordScreenshotsInfoOperation(Activity activity, Object... others) {
        super(activity, others);
    }

    @Override
    protected void handleData(BridgeRequest request, JsResponse response, ConfirmCallback callback) {
        callback.onResult(true);
    }

    @Override
    protected Class<ConfirmCallback> getDataClass() {
        return ConfirmCallback.class;
    }

    /**
     * Carries only a success flag, and this operation always passes true.
     */
    public interface ConfirmCallback {
        void onResult(boolean isSuccess);
    }
}
