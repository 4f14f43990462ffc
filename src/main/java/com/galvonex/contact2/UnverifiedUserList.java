/*
 * Turns a JSON array into a list of ExtPerson objects, one per element in array order, and exposes
 * it through getExtIds.
 */
package com.galvonex.contact2;

import com.galvonex.domain.ExtPerson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class UnverifiedUserList {

    private List<ExtPerson> unverifiedUserBeanList;

    public UnverifiedUserList(JSONArray json) {
        // Null input leaves the list null, whereas an empty array gives an empty list.
        if (json == null) {
            return;
        }

        unverifiedUserBeanList = new ArrayList<>();

        for (int i = 0; i < json.length(); i++) {
            // optJSONObject yields null for a non-object element, and that null is passed on to
            // the ExtPerson constructor.
            ExtPerson unverifiedUserBean = new ExtPerson(json.optJSONObject(i));
            unverifiedUserBeanList.add(unverifiedUserBean);
        }
    }

    public List<ExtPerson> getExtIds() {
        return unverifiedUserBeanList;
    }
}
