/*
 * Tells the server to ignore an external user. Callers set invitedExtId and extId through the
 * setters before the body is built, and getPureJSON places both in one JSON object. The appkey and
 * signature headers are added to the base headers, and the reply body is not read.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IgnoreExtUserRequest extends PureJSONRequest<Void> {

    private String invitedExtId;
    private String extId;

    public IgnoreExtUserRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openaccess/extcontact/ignoreExtUser"), callback);
    }

    public String getExtId() {
        return extId;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    public String getInvitedExtId() {
        return invitedExtId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // A null id makes JSONObject.put drop that key, so unset fields are missing from the body
        // rather than sent as null.
        object.put("invitedExtId", invitedExtId);
        object.put("extId", extId);
        return object.toString();
    }

    @Override
    protected Void parse(String json) throws ParseException {
        // Ignores the reply text and returns null for the Void result.
        return null;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public void setInvitedExtId(String invitedExtId) {
        this.invitedExtId = invitedExtId;
    }
}
