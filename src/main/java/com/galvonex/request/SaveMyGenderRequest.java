/*
 * Saves the current user's gender. setGender stores an int and getPureJSON sends it as a string
 * field. getHeaders adds a fixed appkey and an environment-supplied signature to the base class
 * headers, and the reply is discarded.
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

public class SaveMyGenderRequest extends PureJSONRequest<Void> {
    /**
     * Stays 0 when setGender is not called, so the body then carries "0".
     */
    private int mGender;

    public SaveMyGenderRequest(Response.ResponseCallback<Void> responseCallback) {
        super(UrlUtils.buildUrl("openaccess/newrest/setGender"), responseCallback);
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
        // Sent as text, so a gender of 1 goes out as "1" rather than the number 1.
        json.put("gender", String.valueOf(mGender));
        return json.toString();
    }

    @Override
    protected Void parse(String result) throws ParseException {
        return null;
    }

    public void setGender(int mGender) {
        this.mGender = mGender;
    }
}
