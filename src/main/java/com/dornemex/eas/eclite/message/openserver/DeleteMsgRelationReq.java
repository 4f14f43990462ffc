/*
 * Sends a JSON body holding only networkId to the endpoint that deletes a message-assistant
 * relation; no form parameters are added.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

/**
 * 删除公众号关系
 */
public class DeleteMsgRelationReq extends NetRequest {

    public String networkId;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openapi/client/v1/msgassist/relation/delete.json");
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject obj = new JSONObject();
        // With a null networkId, putOpt leaves the key out and the body is sent as {}.
        obj.putOpt("networkId", networkId);
        return obj;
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
