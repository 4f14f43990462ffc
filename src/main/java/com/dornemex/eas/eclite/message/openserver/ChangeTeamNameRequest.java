/*
 * Sends the company's eid and its new name as a JSON body to the open-access service's
 * changeNetworkName path; the public fields must be set before the body is built.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Renames the company.
 */
public class ChangeTeamNameRequest extends SignedApiRequest {

    public String eid;
    public String name;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/changeNetworkName");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("eid", eid);
        json.put("name", name);
        return json;
    }
}
