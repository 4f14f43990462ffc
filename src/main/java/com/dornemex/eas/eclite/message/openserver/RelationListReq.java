/*
 * Requests the list of message-assistant relations, sending an empty JSON body and no form
 * parameters.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

/**
 * 获得公众号设置关系
 */
public class RelationListReq extends NetRequest {

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openapi/client/v1/msgassist/relation/list.json");
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        // The body carries no fields, so every call sends the same {}.
        JSONObject object = new JSONObject();
        return object;
    }

    @Override
    public boolean isJsonBody() {
        return true;
    }

    /**
     * null here means no form parameters are sent alongside the JSON body.
     */
    @Override
    public NameValuePair[] getParams() {
        return null;
    }

}
