/*
 * Passes a badge number from the page to a StateListener found through findArg, then answers with
 * an empty success.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.StateListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONObject;

public class HomeTabBadgeOperation extends BaseJsOperation {
    public HomeTabBadgeOperation(Activity activity, Object... defaults) {
        super(activity, defaults);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse jsResponse) throws Exception {
        StateListener delegate = (StateListener) findArg(StateListener.class);
        // Throws before the response is marked pending when no listener is available.
        if (delegate == null) {
            throw new IllegalArgumentException(this.mActivity.getString(R.string.not_support_use, new Object[]{"IHomeTabBadgeDelegate"}));
        }
        JSONObject params = request.getParams();
        jsResponse.setPending(true);
        // Missing params yield a failure, and the listener is not called.
        if (params == null) {
            jsResponse.failSilently(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }
        // A missing badgeNumber is sent as 0; the success goes through the response field rather
        // than the jsResponse argument.
        delegate.onStateChanged(params.optInt("badgeNumber", 0));
        this.response.respond(null);
    }
}
