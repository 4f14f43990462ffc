package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Starts a call between me and a colleague through the server.
 */
public class SmartCallRequest extends SignedApiRequest {

    public String userId;
    public String phone;
    public String receiverId;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/smartCall");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        json.put("phone", phone);
        json.put("receiverId", receiverId);
        return json;
    }
}
