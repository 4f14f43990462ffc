/*
 * Posts an openId and a phone number to the checkUpdatePhone endpoint with the app-key and
 * signature headers. Since parse returns null, the callback reports only success or failure. Both
 * inputs are public fields that callers assign directly before the request is sent.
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

public class CheckUpdatePhoneRequest extends PureJSONRequest<Void> {
    public CheckUpdatePhoneRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildApiUrl("openaccess/newrest/checkUpdatePhone"), callback);
    }


    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    public String openId;
    public String phone;

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // A field left null is dropped from the body by org.json rather than being sent as a null
        // value.
        jsonObject.put("openId", openId);
        jsonObject.put("phone", phone);
        return jsonObject.toString();
    }

    @Override
    protected Void parse(String originJson) throws ParseException {
        return null;
    }
}
