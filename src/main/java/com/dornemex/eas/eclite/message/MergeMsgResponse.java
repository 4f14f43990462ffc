/*
 * Turns a reply into the list of chat records, taking the array either straight from "data" or
 * from "data.records", and keeps the empty list when neither is present.
 */
package com.dornemex.eas.eclite.message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.domain.ChatRecord;
import com.dornemex.eas.eclite.support.net.NetResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The messages of a merged chat record, in the order sent.
 */
public class MergeMsgResponse extends NetResponse {

    public List<ChatRecord> records = new ArrayList<>();

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONArray array = json.optJSONArray("data");
        // The nested form is tried only when "data" is an object rather than an array.
        if (array == null && json.optJSONObject("data") != null) {
            array = json.optJSONObject("data").optJSONArray("records");
        }
        if (array != null) {
            // Gson maps the array's JSON text to ChatRecord objects and replaces the initial list.
            records = new Gson().fromJson(array.toString(), new TypeToken<List<ChatRecord>>() {
            }.getType());
        }
    }
}
