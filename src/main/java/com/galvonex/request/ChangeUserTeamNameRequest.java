/*
 * Posts a single name as a JSON body to the changeTeamUserName endpoint. It adds an app-key header
 * and a signature header on top of the base headers, and returns null from parse without reading
 * the reply.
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

public class ChangeUserTeamNameRequest extends PureJSONRequest {
    private String name;

    public ChangeUserTeamNameRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildApiUrl("/openaccess/newrest/changeTeamUserName"), callback);
    }


    @Override
    public Map<String, String> getHeaders() {
        // This writes into the map returned by super.getHeaders(), so that map has to be
        // modifiable. EnvConfig computes the signature again on every call.
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // If setName was never called, name is null and org.json leaves the key out of the body.
        jsonObject.put("name", name);
        return jsonObject.toString();
    }

    @Override
    protected Object parse(String originJson) throws ParseException {
        return null;
    }

    public void setName(String name) {
        this.name = name;
    }
}
