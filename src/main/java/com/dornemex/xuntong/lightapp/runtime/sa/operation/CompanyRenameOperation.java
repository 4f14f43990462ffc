/*
 * Opens the company rename screen for result and turns its outcome into the JS answer. The answer
 * carries the new name when the returned code is 14300, and the error code otherwise.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.activity.SetNavorgNameActivity;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改企业名称
 */

public class CompanyRenameOperation extends BaseJsOperation implements ActivityResultListener {

    public CompanyRenameOperation(Activity mActivity) {
        super(mActivity);
    }

    private void openRenameActivity() {
        // The request is marked pending before the screen starts, and onActivityResult answers it
        // later.
        response.setPending(true);
        Intent intent = new Intent();
        intent.setClass(mActivity, SetNavorgNameActivity.class);
        // Tells the rename screen it was opened from a light app.
        intent.putExtra("intent_is_from_light_app", true);
        mActivity.startActivityForResult(intent, RequestCodes.requestCodeSlot30);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        openRenameActivity();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are left to other listeners.
        if (requestCode != RequestCodes.requestCodeSlot30) {
            return false;
        }
        // A missing intent or a non-OK result fails with the js_bridge_1 text.
        if (data == null || resultCode != Activity.RESULT_OK) {
            response.failSilently(ResourceUtils.getString2(R.string.js_bridge_1));
            return false;
        }
        // A missing code defaults to -1, which takes the failure branch below.
        final int errorCode = data.getIntExtra("result_change_name_errorcode", -1);
        String newCompanyName = data.getStringExtra("result_change_name_newname");
        // Code 14300 with a non-blank name answers success with {"name": newName}. With a blank
        // name, no answer is sent.
        if (14300 == errorCode) {
            JSONObject jsonObject;
            if (!StringUtils2.isBlank(newCompanyName)) {
                jsonObject = new JSONObject();
                try {
                    response.setSuccess(true);
                    jsonObject.put("name", newCompanyName);
                    response.setData(jsonObject);
                    response.sendResult();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        } else {
            // Any other code, including the default -1, is passed to JS as the error code of a
            // failed answer.
            response.setErrorCode(errorCode);
            response.setSuccess(false);
            response.sendResult();
        }
        // Always returns false, even after answering.
        return false;
    }
}
