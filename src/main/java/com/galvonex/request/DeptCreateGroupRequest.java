/*
 * Creates a group for a department and returns the new group's id. The setters fill orgId, orgName
 * and the admin id array that make up the body, so they must be called before sending.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeptCreateGroupRequest extends PureJSONRequest<String> {

    private String orgId;
    private String orgName;
    private JSONArray adminPersonIds;
    private String oId;

    public DeptCreateGroupRequest(Response.ResponseCallback<String> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/msgassist/dept/createGroup.json"), callback);
    }


    @Override
    public String getPureJSON() throws JSONException
    {
        JSONObject mJson = new JSONObject();
        mJson.put("orgId", orgId);
        mJson.put("orgName", orgName);
        // The array is stored by reference, so changes made to it before sending show up in the
        // body.
        mJson.put("adminPersonIds", adminPersonIds);

        return mJson.toString();
    }

    @Override
    protected String parse(String rawData) throws ParseException
    {
        // A reply without groupId yields an empty string rather than null; unreadable JSON becomes
        // a ParseException.
        try {
            JSONObject jb = new JSONObject(rawData);
            return jb.optString("groupId");

        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    public void setAdminPersonIds(JSONArray adminPersonIds) {
        this.adminPersonIds = adminPersonIds;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setoId(String oId) {
        this.oId = oId;
    }
}
