package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Asks to join a company (type "SEARCH" or "CONTACT" says how it was found), with a message.
 */
public class JoinCompanyRequest extends SignedApiRequest {

    public String networkId;
    public String type;
    public String msg;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/applyJoinNetwork");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("networkId", networkId);
        json.put("type", type);
        json.put("msg", msg);
        return json;
    }
}
