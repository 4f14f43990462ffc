/*
 * Starts empty and needs setParams before it is sent, because that one call fills all five values;
 * getPureJSON writes them under matching keys in a fresh JSON object. Credentials and the company
 * id travel in the body beside the new name, and parse returns null.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the signed-in user's name in the given company.
 */
public class ChangeUserNameRequest extends PureJSONRequest<Void> {
    private String token;
    private String tokenSecret;
    private String appKey;
    private String name;
    private String eid;

    public ChangeUserNameRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/changeUserName"), callback);
    }

    /**
     * Each call replaces all five values at once, so changing one means passing the others again;
     * null arguments leave their keys out of the JSON.
     */
    public void setParams(String token, String tokenSecret, String appKey, String name, String eid) {
        this.token = token;
        this.tokenSecret = tokenSecret;
        this.appKey = appKey;
        this.name = name;
        this.eid = eid;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("token", token);
        json.put("tokenSecret", tokenSecret);
        json.put("appKey", appKey);
        json.put("name", name);
        json.put("eid", eid);
        return json.toString();
    }

    @Override
    protected Void parse(String data) throws ParseException {
        return null;
    }
}
