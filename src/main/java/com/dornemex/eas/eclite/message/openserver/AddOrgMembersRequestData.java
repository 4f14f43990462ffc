package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds people (userIds: their wbUserIds) to a department.
 */
public class AddOrgMembersRequestData extends SignedApiRequest {

    public String eid;
    public String orgId;
    public JSONArray userIds;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/addOrgMembers");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("eid", eid);
        json.put("orgId", orgId);
        json.put("userIds", userIds);
        return json;
    }
}
