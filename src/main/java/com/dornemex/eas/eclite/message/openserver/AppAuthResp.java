/*
 * Decodes the departments an app is opened to, reading them from "data.departments" when "data" is
 * an object and from "data" itself when it is an array.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dornemex.eas.eclite.support.net.NetResponse;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The departments an app is opened to.
 */
public class AppAuthResp extends NetResponse {

    /**
     * Stays null until a decode finds an array, so callers must allow for null.
     */
    private List<OrgDetail> departments;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        // If "data" is an object without "departments", the array form is not tried and
        // departments stays null.
        JSONArray array = data != null ? data.optJSONArray("departments") : json.optJSONArray("data");
        if (array != null) {
            departments = new Gson().fromJson(array.toString(), new TypeToken<List<OrgDetail>>() {
            }.getType());
        }
    }

    public List<OrgDetail> getDepartments() {
        return departments;
    }

    public static class OrgDetail implements Serializable {
        private static final long serialVersionUID = 1L;

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
