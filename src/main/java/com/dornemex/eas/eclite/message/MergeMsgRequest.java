package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

/**
 * Fetches the messages kept in one merged chat record.
 */
public class MergeMsgRequest extends NetRequest {

    public String mergeId;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openapi/client/v1/msgassist/message/merge/get.json");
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
        json.put("mergeId", mergeId);
        return json;
    }
}
