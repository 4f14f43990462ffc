package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

/**
 * The id the picture code is fetched and checked by.
 */
public class GetPictureCodeResponse extends NetResponse {

    public String codeId;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        codeId = data.optString("codeId");
    }
}
