package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

/**
 * The key and token an SMS code request is signed with, and when the key last changed.
 */
public class CodeKeyResponse extends NetResponse {

    public String key;
    public String token;
    public String codeKeyUpdateTime;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        key = data.optString("key");
        token = data.optString("token");
        codeKeyUpdateTime = data.optString("codeKeyUpdateTime");
    }
}
