package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

/**
 * The token the picture code is fetched and checked by.
 */
public class ImageCodeResponse extends NetResponse {

    public String captchaToken;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        captchaToken = data.optString("captchaToken");
    }
}
