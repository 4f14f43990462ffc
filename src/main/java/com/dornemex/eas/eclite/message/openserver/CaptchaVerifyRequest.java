package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Checks a picture code before an SMS code is sent.
 */
public class CaptchaVerifyRequest extends SignedApiRequest {

    public String phone;
    public String captchaToken;
    public String code;
    public String verifyType;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/captchaVerify");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("phone", phone);
        json.put("captchaToken", captchaToken);
        json.put("code", code);
        json.put("verifyType", verifyType);
        return json;
    }
}
