package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Binds a phone number (or e-mail) to the account.
 */
public class PhoneBindRequest extends SignedApiRequest {

    private String phone;
    public String email;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/phoneBind");
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("phone", phone);
        json.put("email", email);
        return json;
    }
}
