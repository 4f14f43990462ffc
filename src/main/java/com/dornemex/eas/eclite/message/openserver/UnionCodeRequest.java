package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Sends an SMS code to bind a phone to a WeChat login.
 */
public class UnionCodeRequest extends SignedApiRequest {

    public String unionId;
    public String phone;
    public String verifyType;
    public String userId;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/sendUnionCode");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("unionId", unionId);
        json.put("phone", phone);
        json.put("verifyType", verifyType);
        json.put("userId", userId);
        return json;
    }
}
