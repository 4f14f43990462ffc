/*
 * Answers the page's "getProjectionState" request with a JSON object whose state field is 1 while
 * HpplayManager reports mirroring and 2 otherwise.
 */
package com.galvonex.cast.js;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;
import com.galvonex.hpplay.HpplayManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectionStateOperation extends BaseJsOperation {

    public ProjectionStateOperation(Activity activity, Object... extraParams) {
        super(activity, extraParams);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        // The response is flagged pending, and each branch below finishes it with its own
        // sendResult call.
        response.setPending(true);
        JSONObject jo = new JSONObject();
        // 1: mirroring, 2: not mirroring
        int state = HpplayManager.getInstance().isMirroring() ? 1 : 2;
        try {
            jo.put("state", state);
            response.setData(jo);
            response.setSuccess(true);
            response.sendResult();
        } catch (JSONException e) {
            response.fail(e.getMessage());
            response.sendResult();
        }
    }
}
