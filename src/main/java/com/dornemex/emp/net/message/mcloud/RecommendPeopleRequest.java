package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

/**
 * Fetches colleagues from my phone contacts that the server recommends.
 */
public class RecommendPeopleRequest extends NetRequest {


    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(2, "mcloud/contact/recommendPeople");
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
        return json;
    }
}
