/*
 * Reads the comma-joined admin openIds from the reply's data object.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

/**
 * The administrators' openIds, joined by commas.
 */
public class AdminOpenIdsResponse extends NetResponse {

    public String adminOpenIds;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        // Without a data object adminOpenIds stays null; a data object without the key gives an
        // empty string instead.
        if (data == null) {
            return;
        }
        adminOpenIds = data.optString("adminOpenIds");
    }
}
