package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Checks the SMS code sent to a phone for this account (binding a phone or trusting a device).
 */
public class VerifyPhoneRequest extends SignedApiRequest {

    public String openId;
    public String code;
    public String phone;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/verifyPhone");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("openId", openId);
        json.put("code", code);
        json.put("phone", phone);
        return json;
    }
}
