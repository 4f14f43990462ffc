/*
 * Passes a close interception toggle from the page to the host's ToggleListener through onHide;
 * the listener answers later through the response it is given.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.ToggleListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONObject;

public class DefCloseOperation extends BaseJsOperation {

    public DefCloseOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        // Answered later through the ToggleListener. Without params the request fails at once, and
        // so does one without a listener, as in defBack.
        response.setPending(true);
        JSONObject params = request.getParams();
        if (params == null) {
            response.failSilently(ResourceUtils.getString2(R.string.js_bridge_2));
            return;
        }
        // Defaults to false when the key is absent, the opposite of defBack's default of true.
        boolean intercept = params.optBoolean("intercept",false);
        ToggleListener toggleListener = findArg(ToggleListener.class);
        if (toggleListener != null) {
            // From here the listener holds the pending response and must answer it.
            toggleListener.onHide(intercept,response);
        } else {
            response.failSilently("");
        }

    }
}
