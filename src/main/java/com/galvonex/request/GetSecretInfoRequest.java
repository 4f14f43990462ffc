/*
 * Fetches the visibility settings of a department. setEid and setOrgId fill the two fields that
 * getPureJSON writes into the request JSON, and parse maps the reply onto VisibilitySettings with
 * Gson.
 */
package com.galvonex.request;

import com.galvonex.contact2.VisibilitySettings;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Who may see a department and its members.
 */
public class GetSecretInfoRequest extends PureJSONRequest<VisibilitySettings> {
    private String eid;
    private String orgId;

    public GetSecretInfoRequest(Response.ResponseCallback<VisibilitySettings> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/getSecretInfo"), callback);
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // The values are read when the JSON is built. A null one is left out, because org.json's
        // put removes the key for a null value.
        json.put("eid", eid);
        json.put("orgId", orgId);
        return json.toString();
    }

    @Override
    protected VisibilitySettings parse(String data) throws ParseException {
        try {
            // Empty text yields null, and malformed JSON becomes a ParseException.
            return new Gson().fromJson(data, VisibilitySettings.class);
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }
}
