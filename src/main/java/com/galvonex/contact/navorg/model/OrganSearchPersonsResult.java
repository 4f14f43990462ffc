package com.galvonex.contact.navorg.model;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.helper.PersonDetailHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the people found in a department by a search keyword: {"list": [person..],
 * "hasMore": bool}.
 */
public class OrganSearchPersonsResult {
    private final List<PersonDetail> persons = new ArrayList<>();
    private final boolean hasMore;
    private final String keyword;

    public OrganSearchPersonsResult(JSONObject json, String keyword) {
        this.keyword = keyword;
        JSONArray list = json.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            try {
                PersonDetail person = item == null ? null : PersonDetailHelper.json2PersonDetail(item);
                if (person != null) {
                    persons.add(person);
                }
            } catch (Exception e) {
                // A person that cannot be read is left out of the page.
            }
        }
        hasMore = json.optBoolean("hasMore");
    }

    public List<PersonDetail> getPersons() {
        return persons;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public String getKeyword() {
        return keyword;
    }
}
