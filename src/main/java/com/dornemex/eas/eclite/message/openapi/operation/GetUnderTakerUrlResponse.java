/*
 * Reads the "url" and "extras" strings from the response's "data" object; getUrl and getExtras
 * expose them.
 */
package com.dornemex.eas.eclite.message.openapi.operation;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

public class GetUnderTakerUrlResponse extends NetResponse {

    private String mUrl;

    private String extras;

    public String getExtras() {
        return extras;
    }

    @Override
    protected void decodeBody(JSONObject jsonObject) throws Exception {
        // getJSONObject throws when "data" is missing or is not an object, so decoding fails.
        // Missing keys inside it yield empty strings.
        JSONObject object = jsonObject.getJSONObject("data");
        mUrl = object.optString("url");
        extras = object.optString("extras");
    }

    public String getUrl() {
        return mUrl;
    }
}
