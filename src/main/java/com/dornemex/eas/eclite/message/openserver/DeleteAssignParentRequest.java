package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Removes leaders assigned to a person.
 */
public class DeleteAssignParentRequest extends SignedApiRequest {

    public String assignParentIds;
    public String personId;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/deleteAssignParents");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("assignParentIds", assignParentIds);
        json.put("personId", personId);
        return json;
    }
}
