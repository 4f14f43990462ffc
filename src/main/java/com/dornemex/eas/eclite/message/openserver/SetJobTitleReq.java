/*
 * Builds the signed request that sets a person's job title, sending the caller-supplied token,
 * personId and jobTitle. The token is not read from EmpAccountManager here, so the caller must
 * fill it.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

public class SetJobTitleReq extends SignedApiRequest {

    public String token;
    public String personId;
    public String jobTitle;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/user/setJobTitleByManage");
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("token", token);
        json.put("personId", personId);
        json.put("jobTitle", jobTitle);
        return json;
    }
}
