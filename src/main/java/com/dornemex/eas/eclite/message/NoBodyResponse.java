/*
 * Response for calls with nothing to read in the body; decodeBody ignores the parsed JSON.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

public class NoBodyResponse extends NetResponse {
    @Override
    protected void decodeBody(JSONObject retJO) throws Exception {
    }
}
