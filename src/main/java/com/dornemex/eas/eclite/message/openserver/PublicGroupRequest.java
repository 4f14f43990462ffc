/*
 * Requests the per-network relation data with an empty JSON body and no form parameters.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

/**
 * 获得公众号设置关系
 */
public class PublicGroupRequest extends NetRequest {


    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openapi/client/v1/msgassist/relation/networkMsgs.json");
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        // A fresh empty object is built on each call and sent as the whole body.
        JSONObject object = new JSONObject();
        return object;
    }

    @Override
    public boolean isJsonBody() {
        return true;
    }

    /**
     * Returning null means no form parameters go with the JSON body.
     */
    @Override
    public NameValuePair[] getParams() {
        return null;
    }

}
