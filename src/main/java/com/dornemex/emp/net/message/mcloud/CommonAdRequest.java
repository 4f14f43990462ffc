package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

/**
 * Tells the server an advertisement was opened.
 */
public class CommonAdRequest extends NetRequest {

    public String key;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(2, "mcloud/ad/click");
    }

    @Override
    public NameValuePair[] getParams() {
        return null;
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("key", key);
        return json;
    }
}
