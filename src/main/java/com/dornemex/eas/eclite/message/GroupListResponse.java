/*
 * Decodes a group-sync reply by mapping each element of the "list" array onto Group with Gson.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A synced group list: the groups of the answer's "list".
 */
public class GroupListResponse extends NetResponse {

    private List<Group> groupList = new ArrayList<>();

    public List<Group> getGroupList() {
        return groupList;
    }

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        // optJSONArray yields null when "list" is missing or not an array, which leaves groupList
        // as the empty list it started as.
        JSONArray list = json.optJSONArray("list");
        if (list != null) {
            groupList = new Gson().fromJson(list.toString(), new TypeToken<List<Group>>() {
            }.getType());
        }
    }
}
