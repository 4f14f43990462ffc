/*
 * Carries phone, name and regSourceType to mcloud/invite/phoneAdd in a JSON body. The body is
 * built exactly like McloudInviteRequest's and only the path differs, so a change to one body's
 * keys calls for a check of the other.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

/**
 * Adds a colleague by phone number.
 */
public class PhoneAddRequest extends NetRequest {

    public String phone;
    public String name;
    public String regSourceType;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(2, "mcloud/invite/phoneAdd");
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
        json.put("phone", phone);
        json.put("name", name);
        json.put("regSourceType", regSourceType);
        return json;
    }
}
