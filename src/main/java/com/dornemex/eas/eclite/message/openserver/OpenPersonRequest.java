/*
 * Builds a signed lookup of one person by openId and token at
 * openaccess/contacts/getPersonByOpenId. Callers set both values through the setters before the
 * body is built, and getJsonBody puts them into it.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Looks up a person by openId.
 */
public class OpenPersonRequest extends SignedApiRequest {

    /**
     * Both stay null until their setters run.
     */
    private String openId;
    private String token;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/contacts/getPersonByOpenId");
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("openId", openId);
        json.put("token", token);
        return json;
    }
}
