/*
 * Opens an enterprise-auth type screen for a JavaScript bridge request and answers that request
 * only after the screen returns. handle marks the response pending and starts the screen for a
 * result; onActivityResult then completes the same response with an empty JSON object.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvenix.android.ui.activity.EnterpriseAuthTypeActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONObject;

public class EnterpriseAuthOperation extends BaseJsOperation implements ActivityResultListener {

    public EnterpriseAuthOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        response.setPending(true);
        Bundle bundle = new Bundle();
        ActivityIntentTools.openActivityWithBundleForResult(mActivity, EnterpriseAuthTypeActivity.class, bundle, RequestCodes
                .requestCodeSlot22);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Success is reported for the slot-22 request code whatever result code or data the screen
        // returned; any other request code leaves the response unsent.
        if (RequestCodes.requestCodeSlot22 == requestCode) {
            response.setData(new JSONObject());
            response.setSuccess(true);
            response.sendResult();
        }
        // Returns false for every request code, including the handled one.
        return false;
    }
}
