/*
 * Turns a person's assigned-leader JSON into beans. The static list method walks an array and
 * builds one bean per object entry through the JSON constructor, which reads each field with
 * fallback keys.
 */
package com.melvenix.android.domain;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A leader assigned to the person ("assignParentList" of the person info).
 */
public class AssignLeaderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String personId;
    public String personName;
    public String photoUrl;
    public int type;

    public AssignLeaderInfo() {
    }

    public AssignLeaderInfo(JSONObject json) {
        // Prefers "personId", then "id", else null: {"id":"p1"} gives "p1". The name works the
        // same way.
        personId = json.optString("personId", json.optString("id", null));
        personName = json.optString("personName", json.optString("name", null));
        photoUrl = json.optString("photoUrl", null);
        // 0 when "type" is absent.
        type = json.optInt("type", 0);
    }

    /** Every object of the array; null gives an empty list. */
    public static List<AssignLeaderInfo> getAssignLeaderList(JSONArray array) {
        List<AssignLeaderInfo> list = new ArrayList<AssignLeaderInfo>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            // Non-object entries give null and are skipped, so the list can be shorter than the
            // array.
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(new AssignLeaderInfo(item));
            }
        }
        return list;
    }
}
