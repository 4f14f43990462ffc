/*
 * Builds the current user's profile for the JS page from Me and UserPrefs, adding most fields only
 * when non-empty, and hands the object to response.respond.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.text.TextUtils;

import com.melvenix.android.data.prefs.UserPrefs;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONObject;

public class UserProfile extends BaseJsOperation {

    public UserProfile(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        response.setSuccess(true);
        response.setPending(true);
        JSONObject jobj = new JSONObject();
        // email is put unconditionally; Android's JSONObject.put drops the key when the value is
        // null, and putOpt on the next line skips a null jobNo the same way.
        jobj.put("email", Me.get().email);
        jobj.putOpt("jobNo", Me.get().jobNo);
        // These checks call length() directly, so open_eid, open_bizId, name, open_photoUrl,
        // open_gender and oId must be non-null or a NullPointerException is thrown.
        if (Me.get().open_eid.length() > 0) {
            jobj.put("eid", Me.get().open_eid);
        }
        if (Me.get().open_bizId.length() > 0) {
            jobj.put("bizId", Me.get().open_bizId);
        }
        if (Me.get().name.length() > 0) {
            jobj.put("name", Me.get().name);
        }

        if (Me.get().open_photoUrl.length() > 0) {
            jobj.put("photoUrl", Me.get().open_photoUrl);
        }
        if (Me.get().open_gender.length() > 0) {
            jobj.put("gender", Me.get().open_gender);
        }
        if (Me.get().oId.length() > 0) {
            jobj.put("openId", Me.get().oId);
        }

        // Network id and user id come from UserPrefs rather than Me, and each is read twice.
        if (!TextUtils.isEmpty(UserPrefs.getNetworkId())) {
            jobj.put("wbnetworkid", UserPrefs.getNetworkId());
        }
        if (!TextUtils.isEmpty(UserPrefs.getWbUserId())) {
            jobj.put("wbuserid", UserPrefs.getWbUserId());
        }
        if (!TextUtils.isEmpty(Me.get().getCurrentCompanyName())) {
            jobj.put("companyName", Me.get().getCurrentCompanyName());
        }
        String type = Me.get().erpId;
        // ERP fields appear only when erpId is set and is not "100"; an erpId of "100" is handled
        // like an empty one, so erpName, erpRoleId and erpRoleName are left out as well.
        if (!TextUtils.isEmpty(type) && !"100".equals(type)) {
            jobj.put("erpId", type);
            if (!TextUtils.isEmpty(Me.get().erpName)) {
                jobj.put("erpName", Me.get().erpName);
            }
            if (!TextUtils.isEmpty(Me.get().erpRoleId)) {
                jobj.put("erpRoleId", Me.get().erpRoleId);
            }
            if (!TextUtils.isEmpty(Me.get().erpRoleName)) {
                jobj.put("erpRoleName", Me.get().erpRoleName);
            }
        }
        response.respond(jobj);
    }
}
