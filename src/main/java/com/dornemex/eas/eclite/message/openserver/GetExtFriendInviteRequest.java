package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Fetches my invitation to become an external contact.
 */
public class GetExtFriendInviteRequest extends SignedApiRequest {

    public String personId;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/extcontact/getInvite");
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
