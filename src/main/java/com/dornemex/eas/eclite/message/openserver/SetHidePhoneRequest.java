package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Hides or shows a person's phone number ("1"/"0").
 */
public class SetHidePhoneRequest extends SignedApiRequest {

    public String token;
    public String personId;
    public String hidePhone;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/user/setHidePhone");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("token", token);
        json.put("personId", personId);
        json.put("hidePhone", hidePhone);
        return json;
    }
}
