package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

/**
 * The key the picture code is fetched and checked by.
 */
public class GetCaptchaResponse extends NetResponse {

    public String captchaKey;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        captchaKey = data.optString("captchaKey");
    }
}
