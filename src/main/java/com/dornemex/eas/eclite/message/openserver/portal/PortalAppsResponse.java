/*
 * Reads my work zone's light apps from the reply's data field and maps them to PortalModel objects
 * with Gson.
 */
package com.dornemex.eas.eclite.message.openserver.portal;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.NetResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The light apps of my work zone.
 */
public class PortalAppsResponse extends NetResponse {

    public List<PortalModel> portalModels = new ArrayList<>();

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONArray array = json.optJSONArray("data");
        // If data is an object instead of an array, the list under its list key is used, e.g.
        // {"data":{"list":[...]}}.
        if (array == null && json.optJSONObject("data") != null) {
            array = json.optJSONObject("data").optJSONArray("list");
        }
        // If neither shape holds an array, portalModels stays the empty list it started as.
        if (array != null) {
            portalModels = new Gson().fromJson(array.toString(), new TypeToken<List<PortalModel>>() {
            }.getType());
        }
    }
}
