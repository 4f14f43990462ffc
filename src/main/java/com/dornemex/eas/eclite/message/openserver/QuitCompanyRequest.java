package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Leaves a company, or removes a person from it.
 */
public class QuitCompanyRequest extends SignedApiRequest {

    public String networkId;
    public String personId;
    public String token;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/user/quitNetwork");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("networkId", networkId);
        json.put("personId", personId);
        json.put("token", token);
        return json;
    }
}
