/*
 * Passes a back-button interception toggle from the page to the host's ToggleListener, which
 * answers the request later through the response it is given.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.ToggleListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONObject;

public class DefBackOperation extends BaseJsOperation {

    public DefBackOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        response.setPending(true);
        ToggleListener toggleListener = findArg(ToggleListener.class);
        JSONObject params = request.getParams();
        if (toggleListener == null) {
            // Without a listener, the pending request fails with an empty message.
            response.failSilently("");
        } else {
            // intercept defaults to true when params or the key are missing.
            boolean interecpt = params != null ?
                    params.optBoolean("intercept", true)
                    : true;
            toggleListener.onShow(interecpt, response);
        }
    }
}
