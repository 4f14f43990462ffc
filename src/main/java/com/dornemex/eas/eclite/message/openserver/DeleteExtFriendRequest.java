package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Removes an external contact.
 */
public class DeleteExtFriendRequest extends SignedApiRequest {

    public String extId;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/extcontact/delete");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("extId", extId);
        return json;
    }
}
