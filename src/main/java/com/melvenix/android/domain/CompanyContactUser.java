package com.melvenix.android.domain;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One person listed on a company (team) card: a member or a manager, as the networks API
 * returns them in the "users" and "managers" arrays.
 */
public class CompanyContactUser implements Serializable {
    private static final long serialVersionUID = 1L;

    public String userId;
    public String name;
    public String photoUrl;
    public String phone;
    /** Join state of this person, e.g. "JOINED" or "APPLYED". */
    public String unstatus;
    /** Why this person is recommended (server text). */
    public String rreason;
    /** How many of the viewer's contacts matched this person. */
    public int hitcount;

    public CompanyContactUser() {
    }

    public CompanyContactUser(JSONObject json) {
        if (json == null) {
            return;
        }
        userId = optString(json, "userId", optString(json, "id", null));
        name = optString(json, "name", null);
        photoUrl = optString(json, "photoUrl", optString(json, "photo", null));
        phone = optString(json, "phone", null);
        unstatus = optString(json, "unstatus", null);
        rreason = optString(json, "rreason", null);
        hitcount = json.optInt("hitcount", 0);
    }

    static String optString(JSONObject json, String key, String fallback) {
        if (json.isNull(key)) {
            return fallback;
        }
        return json.optString(key, fallback);
    }

    /** Reads every object of the array; null gives an empty list, non-object entries are skipped. */
    public static List<CompanyContactUser> getUsers(JSONArray array) {
        List<CompanyContactUser> users = new ArrayList<CompanyContactUser>();
        if (array == null) {
            return users;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                users.add(new CompanyContactUser(item));
            }
        }
        return users;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("name", name);
            json.put("photoUrl", photoUrl);
            json.put("phone", phone);
            json.put("unstatus", unstatus);
            json.put("rreason", rreason);
            json.put("hitcount", hitcount);
        } catch (Exception ignored) {
        }
        return json;
    }

    /** The inverse of {@link #getUsers}: null or empty gives an empty array. */
    public static JSONArray toJsonArray(List<CompanyContactUser> users) {
        JSONArray array = new JSONArray();
        if (users != null) {
            for (CompanyContactUser user : users) {
                if (user != null) {
                    array.put(user.toJson());
                }
            }
        }
        return array;
    }
}
