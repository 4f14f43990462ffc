/*
 * Turns a status response body into StatusInfo objects, one for each object element of the
 * top-level JSON array.
 */
package com.galvonex.contact.status.requests;

import com.galvonex.contact.status.domain.StatusInfo;
import com.galvonex.networksdk.exception.ParseException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a JSON array of statuses; an empty array gives null.
 */
class StatusListParser {
    static List<StatusInfo> parse(String response) throws ParseException {
        try {
            JSONArray array = new JSONArray(response);
            // The list is created lazily, so an array with no object elements, such as [1, "x"],
            // also yields null.
            List<StatusInfo> list = null;
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(new StatusInfo(object));
                }
            }
            return list;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
