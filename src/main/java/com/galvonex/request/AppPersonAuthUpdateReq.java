/*
 * Sends one change to a person's app authorization: oid, appId, eid and the numeric type and
 * status go as a JSON body to the authorization update endpoint. getPureJSON reads the fields when
 * the body is built, so every setter must run before the request is sent. parse ignores the
 * response data and returns null, so a successful response carries nothing for the callback.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grants or withdraws one app authorization of a person.
 */
public class AppPersonAuthUpdateReq extends PureJSONRequest<Void> {
    private String oid;
    private String appId;
    private String eid;
    /**
     * An unset type or status stays 0, and that 0 is sent.
     */
    private int type;
    private int status;

    public AppPersonAuthUpdateReq(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/authorization/rest/personauth/update"), callback);
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // org.json drops a key whose value is null, so an unset string field is missing from the
        // body rather than sent as null.
        json.put("oid", oid);
        json.put("appId", appId);
        json.put("eid", eid);
        json.put("type", type);
        json.put("status", status);
        return json.toString();
    }

    @Override
    protected Void parse(String data) throws ParseException {
        return null;
    }
}
