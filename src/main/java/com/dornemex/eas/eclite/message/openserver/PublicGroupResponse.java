/*
 * Decodes the "networks" array under "data" into NetworkUnreadInfo objects with Gson, replacing
 * the initial empty list.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.domain.NetworkUnreadInfo;
import com.dornemex.eas.eclite.support.net.NetResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取公众号回话关系回包
 */
public class PublicGroupResponse extends NetResponse {

    public List<NetworkUnreadInfo> networks = new ArrayList<NetworkUnreadInfo>();

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        // getJSONObject throws when "data" is absent or is not an object. The exception then
        // leaves decodeBody, and networks keeps its empty list.
        JSONObject object = json.getJSONObject("data");
        if (object != null) {

            JSONArray jsonArray = object.getJSONArray("networks");
            // The anonymous TypeToken keeps the element type, so Gson builds NetworkUnreadInfo
            // items.
            Type listType = new TypeToken<List<NetworkUnreadInfo>>() {
            }.getType();
            networks = new Gson().fromJson(jsonArray.toString(), listType);
        }
    }

}
