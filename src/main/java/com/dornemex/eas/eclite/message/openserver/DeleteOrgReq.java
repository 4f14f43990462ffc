/*
 * Builds the signed request that deletes an organization. It sends orgId together with the open
 * token, which is read from EmpAccountManager when the body is built.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;
import com.dornemex.emp.prefs.EmpAccountManager;

import org.json.JSONObject;

public class DeleteOrgReq extends SignedApiRequest {

    public String orgId;

    @Override
    public void initRequest() {
        setTypeAndPath(3, "openaccess/user/deleteOrg");
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("token", EmpAccountManager.getInstance().getOpenToken());
        json.put("orgId", orgId);
        return json;
    }

}
