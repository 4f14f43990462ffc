/*
 * Reads one group member's name, admin and manager flags and photo URL from JSON into fields that
 * are exposed only through getters.
 */
package com.galvonex.contact2;

import android.util.Log;

import org.json.JSONObject;

public class GroupMember {
    private String name;
    private boolean isAdmin;
    private boolean isManager;
    private String photoUrl;

    public GroupMember(JSONObject json) {
        // A null JSON object leaves both strings null and both flags false, without throwing.
        if (json == null) {
            return;
        }

        // optString and optBoolean give an empty string or false for missing keys.
        name = json.optString("name");
        isAdmin = json.optBoolean("isAdmin");
        isManager = json.optBoolean("isManager");
        photoUrl = json.optString("photoUrl");
        Log.i("lol", name);
    }

    public String getName() {
        return name;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public boolean isManager() {
        return isManager;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

}
