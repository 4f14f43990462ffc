/*
 * Maps the reply's data object with Gson onto GetOpenAppAuthRespParams, a holder that can be
 * passed to an activity; getParams returns null when the reply had no data object.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.google.gson.Gson;
import com.dornemex.eas.eclite.support.net.NetResponse;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Who an app is opened to; the activity that changes it receives the params.
 */
public class GetOpenAppAuthResp extends NetResponse {

    private GetOpenAppAuthRespParams params;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            params = new Gson().fromJson(data.toString(), GetOpenAppAuthRespParams.class);
        }
    }

    public GetOpenAppAuthRespParams getParams() {
        return params;
    }

    /**
     * Implements Serializable so that it can be handed to the activity that changes who the app is
     * opened to.
     */
    public static class GetOpenAppAuthRespParams implements Serializable {
        private static final long serialVersionUID = 1L;
    }
}
