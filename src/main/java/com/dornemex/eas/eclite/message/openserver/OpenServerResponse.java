package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

/**
 * A reply whose data is handed on as it is (text).
 */
public class OpenServerResponse extends NetResponse {

    public String data;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        data = json.optString("data");
    }
}
