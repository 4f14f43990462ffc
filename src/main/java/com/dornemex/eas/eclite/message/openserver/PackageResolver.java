package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

/**
 * The document service's reply to a save: only whether it worked (read by the base class) and
 * the data it returned, as text.
 */
public class PackageResolver extends NetResponse {

    private String data;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        data = json.optString("data");
    }

    public String getData() {
        return data;
    }
}
