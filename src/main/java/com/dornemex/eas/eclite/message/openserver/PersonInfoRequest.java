package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Looks up people: one by openId, or several by ids (a JSON array of person ids, as text).
 */
public class PersonInfoRequest extends SignedApiRequest {

    public String ids;
    private String openId;
    private String token;

    public PersonInfoRequest() {
    }

    /**
     * Looks up the one person with this id.
     */
    public PersonInfoRequest(String personId) {
        ids = new org.json.JSONArray().put(personId).toString();
    }

    @Override
    public void initRequest() {
        setTypeAndPath(3, "openaccess/contacts/getPersonInfo");
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Keys whose value is null are left out of the body.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("openId", openId);
        json.put("ids", ids);
        json.put("token", token);
        return json;
    }
}
