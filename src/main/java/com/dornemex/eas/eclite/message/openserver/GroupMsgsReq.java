/*
 * Sends networkId in a JSON body to fetch the group message relations for that network; no form
 * parameters are sent.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

/**
 * 获取所有公共账号关系数据
 */
public class GroupMsgsReq extends NetRequest {

    public String networkId;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openapi/client/v1/msgassist/relation/groupMsgs.json");
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject object = new JSONObject();
        // putOpt omits networkId when it is null, so the request then carries an empty object.
        object.putOpt("networkId", networkId);
        return object;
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
