package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

/**
 * Fetches the job titles used in my company.
 */
public class JobTitleListRequest extends NetRequest {

    private String token;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(2, "mcloud/user/jobTitleList");
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public NameValuePair[] getParams() {
        return null;
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("token", token);
        return json;
    }
}
