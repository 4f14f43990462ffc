package com.dornemex.eas.eclite.message.openserver;

import org.json.JSONObject;

/**
 * The result of asking to add an external contact, as the server gives it.
 */
public class AddExtFriendResponse extends AddOrgMembersResponse {

    public JSONObject extFriendData;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        extFriendData = json.optJSONObject("data");
    }
}
