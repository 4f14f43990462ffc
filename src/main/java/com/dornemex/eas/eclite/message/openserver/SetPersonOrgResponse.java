/*
 * Reads process from the reply's data object; it stays 0 when data or the key is missing, so only
 * an explicit 1 marks a pending approval.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

/**
 * process 1: the move waits for an administrator's approval.
 */
public class SetPersonOrgResponse extends NetResponse {

    public int process;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        process = data.optInt("process");
    }
}
