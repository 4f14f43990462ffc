/*
 * Requests the default network id from the message-assistant relation service, sending an empty
 * JSON object as body and no form parameters.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

public class GetDefaultNetworkIdReq extends NetRequest {

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openapi/client/v1/msgassist/relation/defaultNetworkId.json");
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        // The body is always {}, so the request passes no input of its own.
        JSONObject object = new JSONObject();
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
