package com.dornemex.eas.eclite.message.openserver;

import org.json.JSONObject;

/**
 * The result of inviting someone, as the server gives it.
 */
public class AddMemberResponse extends AddOrgMembersResponse {

    public JSONObject inviteInfo;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        inviteInfo = json.optJSONObject("data");
    }
}
