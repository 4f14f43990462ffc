/*
 * Decodes my external-contact invitation from the reply's data into an ExtFriendInvite with Gson;
 * invite stays null without a data object.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.google.gson.Gson;
import com.melvenix.android.domain.ExtFriendInvite;
import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

/**
 * My invitation to become an external contact.
 */
public class GetExtFriendInviteResponse extends NetResponse {

    public ExtFriendInvite invite;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            // Uses data.invite when that key exists, otherwise the data object itself is read as
            // the invitation.
            invite = new Gson().fromJson((data.has("invite") ? data.optJSONObject("invite") : data).toString(), ExtFriendInvite.class);
        }
    }
}
