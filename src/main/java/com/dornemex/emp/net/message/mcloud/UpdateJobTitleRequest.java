/*
 * Sends token and jobTitle in a JSON body to mcloud/user/updateJobTitle. Unlike the requests here
 * with public fields, these are private and set through setToken and setJobTitle, which must run
 * before getJsonBody reads them; a setter never called leaves its key out.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

/**
 * Sets my own job title.
 */
public class UpdateJobTitleRequest extends NetRequest {

    private String token;
    private String jobTitle;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(2, "mcloud/user/updateJobTitle");
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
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
        json.put("jobTitle", jobTitle);
        return json;
    }
}
