/*
 * Reads one app's role groups from JSON: the app name, and one TagItem for each entry of "tags",
 * kept in the order the array lists them.
 */
package com.galvonex.contact.domain;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The role groups (tags) of one app: {"appName": .., "tags": [{"appId", "groupId", "groupName"}]}.
 */
public class RoleTagItem implements Serializable {
    private String appName;
    private List<TagItem> tagItems;

    /**
     * The list is created before the null check, so getTagItems never returns null. A null json or
     * a missing "tags" array leaves the list empty. An entry that is not an object still adds a
     * TagItem built from null, whose fields are all null.
     */
    public RoleTagItem(JSONObject json) {
        tagItems = new ArrayList<>();
        if (json != null) {
            appName = json.optString("appName");
            JSONArray tags = json.optJSONArray("tags");
            for (int i = 0; tags != null && i < tags.length(); i++) {
                tagItems.add(new TagItem(tags.optJSONObject(i)));
            }
        }
    }

    public String getAppName() {
        return appName;
    }

    public List<TagItem> getTagItems() {
        return tagItems;
    }
}
