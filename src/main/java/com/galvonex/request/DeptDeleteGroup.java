/*
 * Deletes a department's group by org id. setOrgId must be called before sending. parse returns
 * null without reading the reply, so callers only learn success or failure.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DeptDeleteGroup extends PureJSONRequest<Void> {
    private String orgId;

    public DeptDeleteGroup(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/msgassist/dept/deleteGroup.json"), callback);
    }


    @Override
    public String getPureJSON() throws JSONException {
        JSONObject mJson = new JSONObject();
        mJson.put("orgId", orgId);

        return mJson.toString();
    }

    @Override
    protected Void parse(String rawData) throws ParseException {
        return null;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
