/*
 * Lets the page choose department heads for an organization. handle requires a non-blank orgId and
 * opens OrganStructureActivity in edit mode for a result. onActivityResult picks out that request
 * code, and sendDeptHeaders answers the page with the org id, the department name and a "headers"
 * array built from the returned people.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.log.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetDeptHeaderOperation extends BaseJsOperation implements ActivityResultListener {
    public SetDeptHeaderOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse jsResponse) throws Exception {
        jsResponse.setPending(true);
        // A request without params is treated as having a blank orgId.
        String orgId = request.getParams() == null ? "" : request.getParams().optString("orgId");
        // A blank orgId is answered at once with an error, and no screen opens.
        if (StringUtils2.isBlank(orgId)) {
            jsResponse.setError(ResourceUtils.getString(R.string.params_orgId_empty));
            jsResponse.sendResult();
            return;
        }
        openOrgStructure(orgId);
    }

    private void openOrgStructure(String oid) {
        // Repeats the blank check made in handle; a blank id starts nothing.
        if (!StringUtils2.isBlank(oid)) {
            Intent intent = new Intent();
            intent.putExtra("intent_isfrom_lightapp_setdetp_header", true);
            intent.putExtra("intent_isfrom_lightapp_orgid", oid);
            intent.putExtra("intent_is_editModel", true);
            intent.setClass(this.mActivity, OrganStructureActivity.class);
            this.mActivity.startActivityForResult(intent, RequestCodes.REQUEST_SET_DEPT_HEADER);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCodes.REQUEST_SET_DEPT_HEADER) {
            handleOrgResult(resultCode, data);
        }
        // Returns false in every case, including after handling its own request code.
        return false;
    }

    private void handleOrgResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The result carries the org id, the department name and a serialized list of
            // PersonDetail under separate extras.
            sendDeptHeaders(data.getStringExtra("req_setdeptheader_orgid"), data.getStringExtra("req_setdeptheader_deptname"), (List) data.getSerializableExtra("req_set_deptheader_result"));
        } else {
            // Any result other than RESULT_OK is sent as a user-cancel failure.
            this.response.failSilently(ResourceUtils.getString(R.string.user_cancel));
        }
    }

    private void sendDeptHeaders(String orgId, String deptName, List<PersonDetail> details) {
        JSONArray array = new JSONArray();
        try {
            JSONObject headerJson;
            // A null list still yields an answer, with an empty headers array.
            if (details != null) {
                for (PersonDetail memberinfo : details) {
                    String personName = memberinfo.name;
                    String personAvatar = memberinfo.photoUrl;
                    String personId = memberinfo.id;
                    // People with a blank id are left out; for example, three people of whom one
                    // has a blank id give two headers.
                    if (!StringUtils2.isBlank(personId)) {
                        headerJson = new JSONObject();
                        headerJson.put("name", personName);
                        headerJson.put("avatarUrl", personAvatar);
                        headerJson.put("personId", personId);
                        array.put(headerJson);
                    }
                }
            }
            headerJson = new JSONObject();
            headerJson.put("orgId", orgId);
            headerJson.put("orgName", deptName);
            headerJson.put("headers", array);
            this.response.respond(headerJson);
        } catch (Exception e) {
            // Any exception while building the JSON is logged, and the page gets a failure with an
            // empty message.
            Logger.e("ActivityJSBridgeImplForResult", "setDeptResultToLightAPP:" + e.getMessage());
            this.response.failSilently("");
        }
    }
}
