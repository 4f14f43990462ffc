package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Sends a registration SMS (or voice) code to a phone.
 */
public class RegisterCodeRequest extends SignedApiRequest {

    public String registerToken;
    public String phone;
    public String codeType;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/sendRegisterCode");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("registerToken", registerToken);
        json.put("phone", phone);
        json.put("codeType", codeType);
        return json;
    }
}
