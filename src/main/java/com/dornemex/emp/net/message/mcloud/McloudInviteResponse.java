package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

/**
 * The invited colleague (extId) and, for several invitations, each result.
 */
public class McloudInviteResponse extends NetResponse {

    public String extId;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        extId = data.optString("extId");
    }
}
