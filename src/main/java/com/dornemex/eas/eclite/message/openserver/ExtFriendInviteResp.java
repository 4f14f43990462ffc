/*
 * Decodes an external-friend invite reply by turning the "list" array under "data" into
 * ExtFriendInviteResult objects.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.melvenix.android.domain.ExtFriendInviteResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtFriendInviteResp extends AddOrgMembersResponse {

    public List<ExtFriendInviteResult> results;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONObject obj = json.getJSONObject("data");

        if (obj != null) {
            // optJSONArray yields null when "list" is absent, and that null is passed on as it is.
            JSONArray listArray = obj.optJSONArray("list");
            results = ExtFriendInviteResult.getExtFriendInviteResults(listArray);
        }
    }

}
