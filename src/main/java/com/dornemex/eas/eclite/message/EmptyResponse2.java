/*
 * Response for calls whose body carries nothing to read; decodeBody ignores the parsed JSON.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

public class EmptyResponse2 extends NetResponse {
    @Override
    protected void decodeBody(JSONObject retJO) throws Exception {
    }
}
