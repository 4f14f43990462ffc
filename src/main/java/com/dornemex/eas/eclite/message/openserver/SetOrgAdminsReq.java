/*
 * Builds the signed request that assigns an administrator to an organization. It sends the org id
 * and name, the admin's user id and the enterprise eid, with the open token read from
 * EmpAccountManager when the body is built.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;
import com.dornemex.emp.prefs.EmpAccountManager;

import org.json.JSONObject;

public class SetOrgAdminsReq extends SignedApiRequest {

    public String orgId;
    public String orgName;
    public String adminUserId;
    public String eid;

    @Override
    public void initRequest() {
        setTypeAndPath(3, "openaccess/newrest/setOrgAdmins");
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("token", EmpAccountManager.getInstance().getOpenToken());
        json.put("orgId", orgId);
        json.put("orgName", orgName);
        json.put("adminUserId", adminUserId);
        json.put("eid", eid);

        return json;
    }

}
