/*
 * Decodes a list of group chat summaries by handing the "groups" array under "data" to Gson.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.domain.GroupChatSummary;
import com.dornemex.eas.eclite.support.net.NetResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupListResp extends NetResponse {

    /**
     * Starts as an empty list, so it is non-null before any decoding.
     */
    public List<GroupChatSummary> groups = new ArrayList<GroupChatSummary>();

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        // getJSONObject throws when "data" is absent or is not an object, so that exception leaves
        // decodeBody.
        JSONObject object = json.getJSONObject("data");
        if (object != null) {
            JSONArray jsonArray = object.getJSONArray("groups");
            // The anonymous TypeToken subclass captures the generic List<GroupChatSummary> type
            // that Gson needs to build typed elements.
            Type listType = new TypeToken<List<GroupChatSummary>>() {
            }.getType();
            groups = new Gson().fromJson(jsonArray.toString(), listType);
        }
    }

}
