/*
 * Lets a light-app script pick departments. handle opens DepartmentSelectActivity with a single-
 * or multi-choice flag and marks the response pending. onActivityResult later answers with the
 * chosen department ids as {"orgids": [...]}. The two steps are linked only by
 * RequestCodes.REQUEST_SELECT_DEPARTMENT, so a result under any other request code is ignored
 * here. Ids come from the serialized OrgInfo list when it has entries, otherwise from the single
 * department_id extra.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDepartmentOperation2 extends BaseJsOperation implements ActivityResultListener {

    public SelectDepartmentOperation2(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void handle(BridgeRequest mRequest, JsResponse response) throws Exception {
        JSONObject param = mRequest.getParams();
        // A missing params object puts the error on the response before pending is set, and no
        // picker is opened.
        if (param == null) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }

        // The response is marked pending before the picker opens; its data is written later in
        // handleDepartmentResult.
        response.setPending(true);
        // optBoolean gives false when isMulti is absent, so single choice is the default.
        boolean isMulti = param.optBoolean("isMulti");//选组织时可以多选还是单选
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_multiple_choice", isMulti);
        ActivityIntentTools.openActivityWithBundleForResult(mActivity, DepartmentSelectActivity.class, bundle, RequestCodes.REQUEST_SELECT_DEPARTMENT);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCodes.REQUEST_SELECT_DEPARTMENT) {
            handleDepartmentResult(resultCode, data);
        }
        return false;
    }

    private void handleDepartmentResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            JSONArray array = null;
            JSONObject jsonObject = null;
            final ArrayList<OrgInfo> selectDepartmentList = (ArrayList<OrgInfo>) data.getSerializableExtra("department_names_list");
            final String selectDepartmentId = data.getStringExtra("department_id");
            data.getStringExtra("department_name");
            // The list takes priority over the single id. Blank ids in the list are skipped, so a
            // list with ids A, "" and B yields ["A","B"], and a list holding only blank ids yields
            // an empty array.
            if (selectDepartmentList != null && !selectDepartmentList.isEmpty()) {
                jsonObject = new JSONObject();
                array = new JSONArray();
                for (OrgInfo orgInfo : selectDepartmentList) {
                    if (!StringUtils2.isBlank(orgInfo.id)) {
                        array.put(orgInfo.id);
                    }
                }
            } else if (!StringUtils2.isBlank(selectDepartmentId)) {
                jsonObject = new JSONObject();
                array = new JSONArray();
                array.put(selectDepartmentId);
            }
            // Reached when neither a non-empty list nor a non-blank id came back; the method
            // returns without writing to the response.
            if (array == null || jsonObject == null) {
                return;
            }
            try {
                jsonObject.put("orgids", array);
                response.setData(jsonObject);
                response.setSuccess(true);
                response.sendResult();
                // This return skips the trailing sendResult, so the success result is sent once.
                return;
            } catch (JSONException e) {
                // After a JSON failure the error is set and control falls through to the
                // sendResult at the end.
                response.fail(e.getMessage());
            }

        } else {
            // Any result code other than RESULT_OK, such as RESULT_CANCELED from a back press, is
            // reported as a user cancel.
            response.fail(ResourceUtils.getString(R.string.user_cancel));
        }
        response.sendResult();
    }
}
