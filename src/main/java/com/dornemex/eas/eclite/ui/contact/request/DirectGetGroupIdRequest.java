/*
 * Request that asks for the group tied to one organization. setOrgId must be called before
 * getPureJSON builds the body {orgId}, and parse pulls the groupId field out of the JSON reply.
 */
package com.dornemex.eas.eclite.ui.contact.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectGetGroupIdRequest extends PureJSONRequest<String> {
    private String orgId;

    public DirectGetGroupIdRequest( Response.ResponseCallback<String> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/msgassist/dept/directGetGroupId.json"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("orgId", orgId);
        return json.toString();
    }

    @Override
    protected String parse(String s) throws ParseException {
        try {
            // A reply without groupId yields an empty string, not null; a body that is not a JSON
            // object is rethrown as ParseException.
            JSONObject json = new JSONObject(s);
            return json.optString("groupId");
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
