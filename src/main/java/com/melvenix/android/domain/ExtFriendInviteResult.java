package com.melvenix.android.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the external-friend invite answer's "list".
 */
public class ExtFriendInviteResult extends InvitePhone {
    private static final long serialVersionUID = 1L;

    /**
     * A null list gives an empty one.
     */
    public static List<ExtFriendInviteResult> getExtFriendInviteResults(JSONArray list) {
        if (list == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(list.toString(), new TypeToken<List<ExtFriendInviteResult>>() {
        }.getType());
    }
}
