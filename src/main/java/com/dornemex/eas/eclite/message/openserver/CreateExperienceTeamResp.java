/*
 * Takes the trial team's eid from "data"; a reply without "data" leaves eid null, while a missing
 * key yields an empty string.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

/**
 * The trial team's eid.
 */
public class CreateExperienceTeamResp extends NetResponse {

    public String eid;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        eid = data.optString("eid");
    }
}
