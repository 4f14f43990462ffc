/*
 * Reads a person's leaders and two flags from the reply's data object. The flags default to false
 * when absent, and leaders is parsed with Gson into PersonInfo2 items.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.domain.PersonInfo2;
import com.dornemex.eas.eclite.support.net.NetResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A person's leaders, and whether they have a default one and an assigned one.
 */
public class GetParentsResponse extends NetResponse {

    /**
     * Starts as an empty list, so callers get an empty list rather than null when data or leaders
     * is missing.
     */
    public List<PersonInfo2> leaders = new ArrayList<>();
    public boolean hasDefaultLeader;
    public boolean hasAssignedLeader;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        hasDefaultLeader = data.optBoolean("hasDefaultLeader");
        hasAssignedLeader = data.optBoolean("hasAssignedLeader");
        JSONArray array = data.optJSONArray("leaders");
        if (array != null) {
            // The anonymous TypeToken keeps the generic element type, which Gson needs in order to
            // build PersonInfo2 objects rather than maps.
            leaders = new Gson().fromJson(array.toString(), new TypeToken<List<PersonInfo2>>() {
            }.getType());
        }
    }
}
