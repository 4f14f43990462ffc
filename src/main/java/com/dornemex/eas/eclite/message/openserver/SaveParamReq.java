/*
 * Builds the signed request that saves a named parameter value for the enterprise given by eid.
 * The open token is read from EmpAccountManager when the body is built.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;
import com.dornemex.emp.prefs.EmpAccountManager;

import org.json.JSONObject;

public class SaveParamReq extends SignedApiRequest {

    public String paramName;
    public String paramValue;
    public String eid;

    @Override
    public void initRequest() {
        setTypeAndPath(3, "openaccess/mcloud/saveParam");
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("token", EmpAccountManager.getInstance().getOpenToken());
        json.put("paramName", paramName);
        json.put("paramValue", paramValue);
        json.put("eid", eid);
        return json;
    }

}
