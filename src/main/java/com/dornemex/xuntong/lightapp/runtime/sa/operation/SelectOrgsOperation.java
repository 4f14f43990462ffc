/*
 * Lets a light-app script pick organizations, optionally starting from a preselected set. handle
 * parses selectedOrgs into OrgInfo objects and an id list, packs them with the isMulti,
 * isAllowEmpty and type options into a Bundle, and opens DepartmentSelectActivity under
 * REQUEST_SELECT_ORGS. handleOrgsResult turns the returned OrgInfo list into {"orgs": [{orgId,
 * personCount, orgName}, ...]}. Unlike the sibling pickers, a null params object is answered at
 * once with sendResult after pending is set.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择组织
 */

public class SelectOrgsOperation extends BaseJsOperation implements ActivityResultListener {

    public SelectOrgsOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest mRequest, JsResponse response) throws Exception {

        JSONObject param = mRequest.getParams();
        response.setPending(true);
        if (param == null) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.js_bridge_2));
            response.sendResult();
            return;
        }
        JSONArray selectedOrgsArray = null;
        try {
            // getJSONArray throws when selectedOrgs is missing or not an array. The exception is
            // only printed and the array stays null, so the picker opens with nothing preselected.
            selectedOrgsArray = param.getJSONArray("selectedOrgs");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<String> selectedOrgIds = new ArrayList<>();
        ArrayList<OrgInfo> selectedOrgInfoList = new ArrayList<>();
        if(selectedOrgsArray != null){
            try {
                // A JSONException partway through keeps the orgs parsed so far. With three entries
                // whose second is not an object, only the first is preselected.
                for (int i = 0; i < selectedOrgsArray.length(); i++) {
                    JSONObject o = selectedOrgsArray.getJSONObject(i);
                    OrgInfo orgInfo = new OrgInfo();
                    orgInfo.setId(NetResponse.getString(o, "orgId"));
                    orgInfo.setName(NetResponse.getString(o, "orgName"));
                    selectedOrgInfoList.add(orgInfo);
                    // orgId is read again for the id list, so both lists get one entry per parsed
                    // org, in the same order.
                    selectedOrgIds.add(NetResponse.getString(o, "orgId"));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // isMulti and isAllowEmpty default to false. type defaults to 0 and is passed as
        // intent_req_dept_types.
        boolean isMulti = param.optBoolean("isMulti");//选组织时可以多选还是单选
        boolean isAllowEmpty = param.optBoolean("isAllowEmpty", false);//提交时可否不选(为空)
        int type = param.optInt("type",0);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_multiple_choice", isMulti);
        bundle.putBoolean("intent_is_from_selectorgs_bridge", true);
        bundle.putSerializable("INTENT_SELECT_ORGINFOS", selectedOrgInfoList);
        // The preselected ids are also passed under extra_whitelist_lightapp.
        bundle.putSerializable("extra_whitelist_lightapp", selectedOrgIds);
        bundle.putInt("intent_req_dept_types", type);
        bundle.putBoolean("intent_is_allow_empty", isAllowEmpty);

        ActivityIntentTools.openActivityWithBundleForResult(mActivity, DepartmentSelectActivity.class, bundle, RequestCodes.REQUEST_SELECT_ORGS);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCodes.REQUEST_SELECT_ORGS) {
            handleOrgsResult(resultCode, data);
        }
        return false;
    }

    private void handleOrgsResult(int resultCode, Intent data){
        if (resultCode == Activity.RESULT_OK) {
            JSONArray selectOrgArrays = null;
            JSONObject jsonObject = null;
            ArrayList<OrgInfo> selectOrg = (ArrayList<OrgInfo>) data.getSerializableExtra("intent_select_dept_list");
            // A missing or empty list is not a failure; it is answered below with an empty orgs
            // array.
            if (selectOrg != null && !selectOrg.isEmpty()) {
                jsonObject = new JSONObject();
                selectOrgArrays = new JSONArray();
                String personCount = "";
                for (OrgInfo info : selectOrg) {
                    try {
                        String orgId = info.getId();
                        // personCount is reset for each org, so an org with a null count
                        // reports "".
                        personCount = "";
                        if(info.personCount != null){
                            personCount = info.personCount;
                        }
                        String orgName = info.name;
                        JSONObject object = new JSONObject();
                        object.put("orgId",orgId);
                        object.put("personCount",personCount);
                        object.put("orgName",orgName);
                        selectOrgArrays.put(object);
                    } catch (JSONException e) {
                        // A failed put drops only that org, and the other orgs are still sent.
                        e.printStackTrace();
                    }
                }
            }
            try {
                if(selectOrgArrays!=null && jsonObject!=null){
                    jsonObject.put("orgs", selectOrgArrays);
                    response.respond(jsonObject);
                }else{
                    // For example, an OK result with no orgs responds {"orgs": []}.
                    JSONObject object = new JSONObject();
                    object.put("orgs",new JSONArray());
                    response.respond(object);
                }
            } catch (JSONException e) {
                response.failSilently(e.getMessage());
            }
        } else {
            // Any result code other than RESULT_OK is reported silently as a user cancel.
            response.failSilently(ResourceUtils.getString(R.string.user_cancel));
        }
    }
}
