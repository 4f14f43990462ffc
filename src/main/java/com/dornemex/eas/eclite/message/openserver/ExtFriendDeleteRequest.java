package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Removes an external contact.
 */
public class ExtFriendDeleteRequest extends SignedApiRequest {

    public String personId;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/extcontact/deleteByPersonId");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("personId", personId);
        return json;
    }
}
