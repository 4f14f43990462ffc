/*
 * Opens the check-in feedback screen for a bridge call and reports back to the page when that
 * screen returns. handle reads the sign id, the feedback type and a comma-separated reason list,
 * marks the response pending, then starts the activity on the UI thread with the CHECK_IN_FEEDBACK
 * request code. onActivityResult later completes that pending response, so the page is answered
 * only after the screen finishes.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.checkin.activity.MobileCheckInFeedbackActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打卡异常反馈
 */

public class CheckInFeedbackOperation extends BaseJsOperation implements ActivityResultListener {

    CheckInFeedbackOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        JSONObject params = request.getParams();
        // Without params the call fails at once and is never marked pending.
        if (params == null) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }
        response.setPending(true);

        String feedbackType = params.optString("feedbackType");
        final String signId = params.optString("signId");
        String  reasonStr = params.optString("exceptionFeedbackReason");
        final ArrayList<String> exceptionFeedbackReason = new ArrayList<>();
        // optString gives an empty string for a missing key, so an absent or empty reason leaves
        // the list empty instead of holding one blank entry; "a,b" becomes ["a", "b"].
        if(reasonStr != null && !reasonStr.isEmpty()) {
            exceptionFeedbackReason.addAll(Arrays.asList(reasonStr.split(",")));
        }
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              MobileCheckInFeedbackActivity.start(mActivity, signId, feedbackType, exceptionFeedbackReason, RequestCodes.CHECK_IN_FEEDBACK);
                          }
                      }
        );
    }


    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isHandled = false;
        JSONObject bridgeResponse = new JSONObject();
        try {
            // The callback id goes into the data object on both the success and the failure path.
            bridgeResponse.put("callBackId", request.getCallbackId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only an OK result that also carries the matching request code counts as success; a
        // cancel, or any other request code, reports the feedback error string.
        if (RequestCodes.CHECK_IN_FEEDBACK == requestCode && Activity.RESULT_OK == resultCode) {
            response.setSuccess(true);
        } else {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.check_in_feedback_error));
        }
        response.setData(bridgeResponse);
        response.sendResult();
        return isHandled;
    }
}
