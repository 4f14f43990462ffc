/*
 * Answers a JS bridge query with {"isDoubleLine": true|false}, the negation of the portal's
 * single-line flag, after first rejecting requests that carry no parameters.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.portal.PortalManager;

import org.json.JSONObject;

/**
 * 检测是否是双列模式
 */
public class DoubleLineCheck extends BaseJsOperation {

    public DoubleLineCheck(Activity mActivity, Object... datas) {
        super(mActivity, datas);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        // The response is marked pending first; each branch below then finishes it itself.
        response.setPending(true);
        // No parameter is read, yet a null params object is still rejected with the js_bridge_2
        // message.
        if (request.getParams() == null) {
            response.failSilently(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("isDoubleLine", !PortalManager.INSTANCE.isSingleLine());
        response.respond(jsonObject);
    }
}
