/*
 * Opens a role picker for the page and returns the chosen roles. handle turns the "selected" and
 * "ignore" JSON arrays into RoleInfo lists and starts RoleGroupsMainActivity for a result.
 * onActivityResult catches that request code, and handleRolesResult converts the returned list
 * back into a JSON "roles" array sent through the shared response. A cancelled picker answers with
 * a user-cancel failure.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.contact.domain.RoleInfo;
import com.galvonex.contact.role.activitys.RoleGroupsMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectRolesOperation extends BaseJsOperation implements ActivityResultListener {
    public SelectRolesOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse jsResponse) throws Exception {
        JSONObject params = request.getParams();
        // Pending is set first, so the early error below is sent explicitly with sendResult.
        jsResponse.setPending(true);
        if (params == null) {
            jsResponse.setSuccess(false);
            jsResponse.setError(ResourceUtils.getString(R.string.js_bridge_2));
            jsResponse.sendResult();
            return;
        }
        JSONArray selectedRolesArray = null;
        JSONArray ignoreRolesArray = null;
        try {
            // If "selected" is missing, its list stays null and "ignore" is still read.
            selectedRolesArray = params.optJSONArray("selected");
            // getJSONArray throws when "ignore" is absent; the exception is caught, which leaves
            // the ignore list null.
            ignoreRolesArray = params.getJSONArray("ignore");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<RoleInfo> selectedRolesList = null;
        ArrayList<RoleInfo> ignoreRolesList = null;
        int i;
        JSONObject roleObj;
        RoleInfo roleInfo;
        try {
            // An empty array leaves the list null, the same as a missing one, so the picker gets a
            // null extra in both cases.
            if (selectedRolesArray != null) {
                if (selectedRolesArray.length() > 0) {
                    selectedRolesList = new ArrayList();
                    for (i = 0; i < selectedRolesArray.length(); i++) {
                        roleObj = selectedRolesArray.optJSONObject(i);
                        roleInfo = new RoleInfo();
                        roleInfo.setId(roleObj.optString("roleId"));
                        roleInfo.setRolename(roleObj.optString("roleName"));
                        // The count is stored as text: a personCount of 3 becomes "3", and a
                        // missing one becomes "0".
                        roleInfo.setPersonCount(roleObj.optInt("personCount", 0) + "");
                        selectedRolesList.add(roleInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Separate try blocks mean that a bad entry in the selected array stops only that list,
        // and the ignore list is still built.
        try {
            if (ignoreRolesArray != null) {
                if (ignoreRolesArray.length() > 0) {
                    ignoreRolesList = new ArrayList();
                    for (i = 0; i < ignoreRolesArray.length(); i++) {
                        roleObj = ignoreRolesArray.optJSONObject(i);
                        roleInfo = new RoleInfo();
                        roleInfo.setId(roleObj.optString("roleId"));
                        roleInfo.setRolename(roleObj.optString("roleName"));
                        roleInfo.setPersonCount(roleObj.optInt("personCount", 0) + "");
                        ignoreRolesList.add(roleInfo);
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // isMulti defaults to false when absent, and appIds defaults to "SYS".
        boolean ismulit = params.optBoolean("isMulti");
        String appids = params.optString("appIds", "SYS");
        Intent intent = new Intent();
        // The white-list and black-list extras carry the selected and ignored roles; either may be
        // null.
        intent.putExtra("intent_white_list", selectedRolesList);
        intent.putExtra("intent_black_list", ignoreRolesList);
        intent.putExtra("intent_ismulti", ismulit);
        intent.putExtra("intent_req_appids", appids);
        intent.setClass(this.mActivity, RoleGroupsMainActivity.class);
        // The answer comes later from handleRolesResult, matched by this request code.
        this.mActivity.startActivityForResult(intent, RequestCodes.REQUEST_SELECT_ROLES);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false in every case, including after handling its own request code.
        if (requestCode == RequestCodes.REQUEST_SELECT_ROLES) {
            handleRolesResult(resultCode, data);
        }
        return false;
    }

    private void handleRolesResult(int resultCode, Intent data) {
        // Any result other than RESULT_OK is treated as a cancel.
        if (resultCode == Activity.RESULT_OK) {
            // The picker returns its choice as a serialized ArrayList under intent_selected_back.
            List<RoleInfo> roleList = (ArrayList) data.getSerializableExtra("intent_selected_back");
            JSONObject result = new JSONObject();
            JSONArray array = new JSONArray();
            if (roleList != null) {
                if (!roleList.isEmpty()) {
                    result = new JSONObject();
                    array = new JSONArray();
                    for (RoleInfo member : roleList) {
                        // A JSONException on one role skips only that role.
                        try {
                            String roleId = member.getId();
                            String roleName = member.getRolename();
                            String personCount = member.getPersonCount();
                            JSONObject memberItem = new JSONObject();
                            memberItem.put("roleId", roleId);
                            memberItem.put("roleName", roleName);
                            // The count goes back as a number: "3" becomes 3, and an empty or null
                            // string becomes 0.
                            if (TextUtils.isEmpty(personCount)) {
                                memberItem.put("personCount", 0);
                            } else {
                                memberItem.put("personCount", Integer.parseInt(personCount));
                            }
                            array.put(memberItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // A null or empty selection answers the page with an empty roles array.
            if (array != null) {
                if (result != null) {
                    try {
                        result.put("roles", array);
                        this.response.respond(result);
                    } catch (JSONException e2) {
                        // The page receives the exception message as the failure text.
                        this.response.failSilently(e2.getMessage());
                    }
                    return;
                }
            }
            return;
        }
        this.response.failSilently(ResourceUtils.getString(R.string.user_cancel));
    }
}
