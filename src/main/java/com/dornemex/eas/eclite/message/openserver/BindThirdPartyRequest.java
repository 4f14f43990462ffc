package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Binds a WeChat account to the user of a phone number, with the SMS code.
 */
public class BindThirdPartyRequest extends SignedApiRequest {

    public String userId;
    public String account;
    public String appClientId;
    public String checkCode;
    public String unionId;
    public String accessToken;
    public String wechatOpenId;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/bindThirdParty");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        json.put("account", account);
        json.put("appClientId", appClientId);
        json.put("checkCode", checkCode);
        json.put("unionId", unionId);
        json.put("accessToken", accessToken);
        json.put("wechatOpenId", wechatOpenId);
        return json;
    }
}
