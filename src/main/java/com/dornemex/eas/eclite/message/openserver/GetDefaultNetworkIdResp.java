/*
 * Reads defNetworkId from the "data" object into defaultNetworkId.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

public class GetDefaultNetworkIdResp extends NetResponse {
    /**
     * Starts as an empty string and stays so when "data" is missing; optString also gives "" when
     * the key is absent.
     */
    public String defaultNetworkId = "";

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            defaultNetworkId = data.optString("defNetworkId");
        }
    }
}
