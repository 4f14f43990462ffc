package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Creates a sub-department under parentId, with its admins (adminUserId: ids joined by commas).
 */
public class CreateOrgReq extends SignedApiRequest {

    public String orgName;
    public String parentId;
    public String adminUserId;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/createOrg");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("orgName", orgName);
        json.put("parentId", parentId);
        json.put("adminUserId", adminUserId);
        return json;
    }
}
