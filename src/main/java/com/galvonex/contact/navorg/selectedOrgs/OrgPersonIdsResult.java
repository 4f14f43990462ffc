/*
 * Holds one person's entry from the person-ids reply: the person id and the org path strings from
 * longOrgIds, kept both as a list and as raw JSON array text.
 */
package com.galvonex.contact.navorg.selectedOrgs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrgPersonIdsResult {

    private String personId;
    private String longOrgIdsStr;
    private List<String> longOrgIds;

    public OrgPersonIdsResult(JSONObject jsonObject) {
        this.personId = jsonObject.optString("personId");
        JSONArray array = jsonObject.optJSONArray("longOrgIds");
        // A missing or empty longOrgIds array leaves both fields null, not empty.
        if (array != null && array.length() > 0) {
            // Same JSON array text format that unselectParentsOf parses from
            // PersonDetail.longOrgIdsStr.
            longOrgIdsStr = array.toString();
            longOrgIds = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                longOrgIds.add(array.optString(i));
            }
        }
    }

    public String getLongOrgIdsStr() {
        return longOrgIdsStr;
    }
}
