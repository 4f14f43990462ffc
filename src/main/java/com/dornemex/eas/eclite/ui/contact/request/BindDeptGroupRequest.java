/*
 * Request that binds a group to an organization. The three setters must be called before
 * getPureJSON, which reads the fields and serializes them as a JSON object with groupId, orgId and
 * orgName. The reply body is ignored, so parse always yields null.
 */
package com.dornemex.eas.eclite.ui.contact.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class BindDeptGroupRequest extends PureJSONRequest<Void> {
    private String groupId;
    private String orgId;
    private String orgName;

    public BindDeptGroupRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/msgassist/dept/bindDeptGroup.json"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        // JSONObject.put with a null value drops the key, so any field left unset is simply absent
        // from the body.
        JSONObject json = new JSONObject();
        json.put("groupId", groupId);
        json.put("orgId", orgId);
        json.put("orgName", orgName);
        return json.toString();
    }

    @Override
    protected Void parse(String json) throws ParseException {
        return null;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
