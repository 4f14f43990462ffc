/*
 * Reads wbUserId from the reply's data object. Without data the field stays null; with data but no
 * wbUserId key, optString gives the empty string instead.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

/**
 * The wbUserId of the colleague added.
 */
public class PhoneAddResponse extends NetResponse {

    public String wbUserId;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        wbUserId = data.optString("wbUserId");
    }
}
