/*
 * Opens a native page through the router at the request's "uri" and answers according to the
 * router callback.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.framework.router.Router;
import com.galvonex.framework.router.RouterCallback;

/**
 * 通过指定路由（uri）打开原生页面
 * <pre>
 *      uri:指定的路由
 * </pre>
 */
public class CommonRouteOperation extends BaseJsOperation {


    public CommonRouteOperation(Activity mActivity, Object... args) {
        super(mActivity, args);
    }

    @Override
    public void handle(final BridgeRequest bridgeRequest, JsResponse response) throws Exception {
        // Uses the field response rather than the parameter. It is marked pending because the
        // answer arrives in the router callback.
        this.response.setPending(true);
        // A request without params or without a "uri" key fails at once with the js_bridge_2 text
        // and never routes.
        if (bridgeRequest.getParams() == null || !bridgeRequest.getParams().has("uri")) {
            this.response.failSilently(ResourceUtils.getString2(R.string.js_bridge_2));
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Router.route(mActivity, bridgeRequest.getParams().optString("uri", "")).navigate(new RouterCallback() {
                    @Override
                    public void onRouteResult(boolean success, Object result) {
                        // Success answers with null data, and a failed route answers with an empty
                        // error.
                        if (success) {
                            CommonRouteOperation.this.response.respond(null);
                        } else {
                            CommonRouteOperation.this.response.failSilently("");
                        }
                    }
                });
            }
        });
    }
}
