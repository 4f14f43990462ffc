package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Checks an SMS code sent to a phone.
 */
public class CheckCodeRequest extends SignedApiRequest {

    public String phone;
    public String checkCode;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/checkCode");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("phone", phone);
        json.put("checkCode", checkCode);
        return json;
    }
}
