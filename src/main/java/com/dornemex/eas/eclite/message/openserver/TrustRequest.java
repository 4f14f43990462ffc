package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Marks this device as trusted for the account, after the phone was verified.
 */
public class TrustRequest extends SignedApiRequest {

    public String openId;
    public String phone;
    public String verifyType;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/trustDevice");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("openId", openId);
        json.put("phone", phone);
        json.put("verifyType", verifyType);
        return json;
    }
}
