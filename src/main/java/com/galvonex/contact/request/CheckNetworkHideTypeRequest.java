/*
 * Sends the current open token to the check-network-hide-type endpoint and reads the hideOrg flag
 * from the reply. The token comes from NetworkConfig rather than EmpAccountManager. A reply that
 * fails to parse is turned into false instead of an error.
 */
package com.galvonex.contact.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.NetworkConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckNetworkHideTypeRequest extends PureJSONRequest<Boolean> {


    public CheckNetworkHideTypeRequest(Response.ResponseCallback<Boolean> callback) {
        super(UrlUtils.buildUrl("openaccess/network/checkNetworkHideType"), callback);
    }


    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // The token is read when the body is built.
        json.put("token", NetworkConfig.getInstance().getOpenToken());
        return json.toString();
    }

    @Override
    protected Boolean parse(String response) throws ParseException {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing hideOrg, or one that is neither a boolean nor a "true"/"false" string,
            // gives false.
            return jsonObject.optBoolean("hideOrg");
        } catch (Exception e) {
            e.printStackTrace();
            // Malformed JSON is printed and reported as false, so a failed parse looks the same to
            // callers as hideOrg being false.
            return false;
        }
    }


}
