package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Fetches the people of a department ("unallotPersons": those in none).
 */
public class OrgPersonsRequest extends SignedApiRequest {

    public String orgId;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/contacts/getOrgPersons");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("orgId", orgId);
        return json;
    }
}
