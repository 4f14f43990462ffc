package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Binds a phone number to a WeChat login, with the SMS code.
 */
public class BindThirdPhoneRequest extends SignedApiRequest {

    public String wechatId;
    public String phone;
    public String code;
    public String userId;
    public String unionId;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/bindThirdPhone");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("wechatId", wechatId);
        json.put("phone", phone);
        json.put("code", code);
        json.put("userId", userId);
        json.put("unionId", unionId);
        return json;
    }
}
