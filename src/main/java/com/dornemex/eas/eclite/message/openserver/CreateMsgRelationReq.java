/*
 * Sends a JSON body holding only networkId to the endpoint that creates a message-assistant
 * relation, with no form parameters.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

/**
 *  创建公众号关系
 */
public class CreateMsgRelationReq extends NetRequest {

    public String networkId;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openapi/client/v1/msgassist/relation/create.json");
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        // putOpt leaves the key out when networkId is null, so the body is then just {}.
        json.putOpt("networkId", networkId);
        return json;
    }

    @Override
    public boolean isJsonBody() {
        return true;
    }

    @Override
    public NameValuePair[] getParams() {
        return null;
    }

}
