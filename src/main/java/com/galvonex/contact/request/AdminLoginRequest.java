/*
 * Sends an empty JSON object to the admin login endpoint with the fixed appkey and signature
 * headers, and reports success with no payload.
 */
package com.galvonex.contact.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理员登录
 */

public class AdminLoginRequest extends PureJSONRequest<Void> {
    public AdminLoginRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/adminLogin"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // Same fixed appkey and per-call signature as the other requests in this package.
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Nothing is put into the object, so the body is always the literal {}.
        return json.toString();
    }

    @Override
    protected Void parse(String response) throws ParseException {
        // The response text is ignored, and success always yields null.
        return null;
    }
}
