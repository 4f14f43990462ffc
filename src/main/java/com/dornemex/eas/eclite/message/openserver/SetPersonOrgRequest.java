package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Moves a person to a department.
 */
public class SetPersonOrgRequest extends SignedApiRequest {

    public String personId;
    public String orgId;
    public String token;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/user/setPersonOrg");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("personId", personId);
        json.put("orgId", orgId);
        json.put("token", token);
        return json;
    }
}
