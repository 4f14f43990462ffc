/*
 * Reads registerToken from the reply's data object; it stays null without data and is an empty
 * string when data lacks the key.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

/**
 * The token that ties the next registration steps together.
 */
public class RegisterResponse extends NetResponse {

    public String registerToken;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        registerToken = data.optString("registerToken");
    }
}
