package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Activates an account or sets its password: by SMS key, picture code and phone, or by e-mail (type "ACTIVE").
 */
public class ActivateAccountRequest extends SignedApiRequest {

    public String key;
    public String phone;
    public String token;
    public String uuid;
    public String codeId;
    public String code;
    public String password;
    public String email;
    public String userId;
    public String type;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/activateAccount");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("key", key);
        json.put("phone", phone);
        json.put("token", token);
        json.put("uuid", uuid);
        json.put("codeId", codeId);
        json.put("code", code);
        json.put("password", password);
        json.put("email", email);
        json.put("userId", userId);
        json.put("type", type);
        return json;
    }
}
