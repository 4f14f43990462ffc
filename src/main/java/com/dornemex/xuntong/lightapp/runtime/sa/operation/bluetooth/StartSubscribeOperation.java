/*
 * Starts a subscription through the shared SubscriptionManager and relays its asynchronous outcome
 * to the calling page. On success the returned JSON object goes out through callbackSuccess, and
 * on error the manager's numeric code and message go out through callbackFailCode.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.ResultCallback2;
import com.dornemex.xuntong.lightapp.runtime.sa.model.SubscriptionManager;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseOperation;
import com.galvonex.android.service.base.IProguard;

import org.json.JSONObject;

public class StartSubscribeOperation extends BaseOperation {

    @Override
    protected void execute(IProguard data) {
        // The request payload is ignored, since the manager call takes only the callback, so every
        // invocation behaves the same.
        SubscriptionManager.getInstance().startSubscribe(new ResultCallback2() {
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
