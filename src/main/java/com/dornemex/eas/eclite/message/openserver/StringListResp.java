/*
 * Decodes a "data" array of strings into stringList with Gson.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dornemex.eas.eclite.support.net.NetResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringListResp extends NetResponse {

    public List<String> stringList = new ArrayList<String>();

    @Override
    protected void decodeBody(JSONObject json) throws Exception {

        // isNull is true for a missing or JSON-null "data", and an empty string also returns
        // early. In each case stringList keeps its initial empty list.
        if (json.isNull("data") || json.optString("data").length() == 0) {
            return;
        }

        // Any other value that is not an array makes getJSONArray throw.
        JSONArray jsonArray = json.getJSONArray("data");
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        stringList = new Gson().fromJson(jsonArray.toString(), listType);

    }

}
