/*
 * Decodes the read-receipt reply's "data" object into two person lists, an unread count and two
 * reminder flags, which callers read through the getters and public fields. A reply without "data"
 * leaves empty lists, a zero count and both flags false.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.helper.PersonDetailHelper;
import com.dornemex.eas.eclite.support.net.NetResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The readers of a message split into those who have not read it and those who have, and whether
 * they may be reminded by SMS or by a call.
 */
public class MsgUnreadUsersResponse extends NetResponse {

    private List<PersonDetail> unreadUsers = new ArrayList<>();
    private List<PersonDetail> readUsers = new ArrayList<>();
    private int unreadCount;
    public boolean canSmsNotify;
    public boolean canVoiceNotify;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        unreadUsers = persons(data.optJSONArray("unreadUsers"));
        readUsers = persons(data.optJSONArray("readUsers"));
        // When the server sends no unreadCount, the size of the decoded unread list is used; three
        // valid unread entries give 3.
        unreadCount = data.optInt("unreadCount", unreadUsers.size());
        // Missing or non-boolean flags read as false.
        canSmsNotify = data.optBoolean("canSmsNotify");
        canVoiceNotify = data.optBoolean("canVoiceNotify");
    }

    /**
     * Never returns null: a null array gives an empty list, and entries that are not objects or
     * that the helper turns into null are skipped, so the list may be shorter than the array.
     */
    private static List<PersonDetail> persons(JSONArray array) throws Exception {
        List<PersonDetail> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                PersonDetail person = item == null ? null : PersonDetailHelper.json2PersonDetail(item);
                if (person != null) {
                    list.add(person);
                }
            }
        }
        return list;
    }

    public List<PersonDetail> getUnreadUsers() {
        return unreadUsers;
    }

    public List<PersonDetail> getReadUsers() {
        return readUsers;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
