package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Checks the picture code typed for a phone before a password reset.
 */
public class VerifyImageCodeRequest extends SignedApiRequest {

    public String phone;
    public String captchaKey;
    public String code;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/verifyImageCode");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("phone", phone);
        json.put("captchaKey", captchaKey);
        json.put("code", code);
        return json;
    }
}
