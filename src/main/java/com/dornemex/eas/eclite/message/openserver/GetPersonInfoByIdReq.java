/*
 * Builds a signed request for person details by id, sending the caller's ids string as it is along
 * with the stored open token.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;
import com.dornemex.emp.prefs.EmpAccountManager;

import org.json.JSONObject;

public class GetPersonInfoByIdReq extends SignedApiRequest {

    public String ids;

    @Override
    public void initRequest() {
        setTypeAndPath(3, "openaccess/contacts/getPersonInfoById");
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        // ids is a single string, not a list, so any joining of several ids is left to the caller.
        json.put("ids", ids);
        json.put("token", EmpAccountManager.getInstance().getOpenToken());
        return json;
    }

}
