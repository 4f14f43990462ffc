/*
 * Turns the reply's data into a list of CompanyContactUser with Gson. data may be the array itself
 * or an object holding a users array, as in {"data":{"users":[...]}}; any other shape leaves users
 * as the empty list it starts as.
 */
package com.dornemex.emp.net.message.mcloud;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.domain.CompanyContactUser;
import com.dornemex.eas.eclite.support.net.NetResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The recommended colleagues.
 */
public class RecommendPeopleResponse extends NetResponse {

    public List<CompanyContactUser> users = new ArrayList<>();

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONArray array = json.optJSONArray("data");
        if (array == null && json.optJSONObject("data") != null) {
            array = json.optJSONObject("data").optJSONArray("users");
        }
        if (array != null) {
            // The old list is replaced, not appended to; an empty array gives an empty list.
            users = new Gson().fromJson(array.toString(), new TypeToken<List<CompanyContactUser>>() {
            }.getType());
        }
    }
}
