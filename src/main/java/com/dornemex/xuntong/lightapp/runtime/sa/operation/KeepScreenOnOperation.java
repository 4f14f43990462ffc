/*
 * Switches screen-awake mode through a ScreenAwakeController taken from the constructor arguments,
 * driven by the boolean "turnOn" in the request. The response is marked pending first, then
 * answered with an empty result once the flag is applied, or failed silently when the flag is
 * absent.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.ScreenAwakeController;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONObject;

public class KeepScreenOnOperation extends BaseJsOperation {
    public KeepScreenOnOperation(Activity activity, Object... params) {
        super(activity, params);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        this.response.setPending(true);

        // findArg searches the varargs given at construction; without a controller among them the
        // operation throws, naming the unsupported interface in the message.
        ScreenAwakeController controller = findArg(ScreenAwakeController.class);
        if (controller == null) {
            throw new IllegalArgumentException(mActivity.getString(R.string.not_support_use, "IKeepScreenOn"));
        }

        JSONObject params = this.request.getParams();
        // getBoolean throws for a value that is neither a boolean nor the text true/false, so a
        // present but malformed "turnOn" escapes as an exception rather than the silent failure
        // below.
        if (params != null && params.has("turnOn")) {
            controller.setScreenAwake(params.getBoolean("turnOn"));
            this.response.respond(null);
        } else {
            this.response.failSilently(ResourceUtils.getString(R.string.js_bridge_2));
        }
    }
}
