/*
 * Builds a signed request for an organization's persons. It combines the caller's orgId with the
 * current user's open eid and the stored open token.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.SignedApiRequest;
import com.dornemex.emp.prefs.EmpAccountManager;

import org.json.JSONObject;

public class GetClientOrgCasvirPersonsReq extends SignedApiRequest {

    public String orgId;

    @Override
    public void initRequest() {
        setTypeAndPath(3, "openaccess/contacts/getClientOrgCasvirPersons");
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("eid", Me.get().open_eid);
        json.put("token", EmpAccountManager.getInstance().getOpenToken());
        json.put("orgId", orgId);
        // begin and count are fixed at 0, and callers have no field to change them.
        json.put("begin", 0);
        json.put("count", 0);
        return json;
    }

}
