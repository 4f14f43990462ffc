/*
 * Handles the result a web page reports after a join attempt. On success with a non-empty "eId"
 * inside "data", it closes the home screen instance and opens that company. In every case it then
 * finishes the hosting activity, and handle itself never writes to the JsResponse.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONObject;

public class JoinBandCallbackOperation extends BaseJsOperation {

    public JoinBandCallbackOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        JSONObject params = request.getParams();
        boolean success = params.optBoolean("success");
        String errorMsg = params.optString("error");
        int errorCode = params.optInt("errorCode");
        if (success) {
            JSONObject data = params.optJSONObject("data");
            // A missing "data" object yields an empty id, which skips the company switch but still
            // reaches the finish below.
            String eId = data != null ? data.optString("eId") : "";
            if (!StringUtils2.isEmpty(eId)) {
                HomeMainFragmentActivity.finishInstance();
                ActivityIntentTools.gotoCompany(mActivity,eId);
            }
        }
        // Runs on both success and failure, so the web activity always closes after this callback.
        mActivity.finish();
    }
}
