/*
 * Turns the reply's data into PersonInfo objects, whether the server sent an array of people or a
 * single person object; the lookup responses extend it.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.PersonInfo;
import com.dornemex.eas.eclite.support.net.NetResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * People found by a lookup: data is a list of people, or one person.
 */
public class PersonListResponse extends NetResponse {

    /**
     * Filled in place by decodeBody, so a subclass field that aliases this list sees the results.
     */
    public List<PersonInfo> personInfos = new ArrayList<>();

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONArray array = json.optJSONArray("data");
        // When data is not an array, a single data object becomes one entry, and missing or
        // non-object data leaves the list empty.
        if (array == null) {
            JSONObject one = json.optJSONObject("data");
            if (one != null) {
                personInfos.add(new PersonInfo(one));
            }
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Items that are not objects, such as nulls or strings, are skipped; for example,
            // [{...}, null, {...}] gives two people.
            if (item != null) {
                personInfos.add(new PersonInfo(item));
            }
        }
    }
}
