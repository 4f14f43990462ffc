package com.galvonex.contact.domain;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One role group of an app (a tag), whose roles are listed by app id and group id.
 */
public class TagItem implements Serializable {
    private String appId;
    private String groupId;
    private String groupName;

    public TagItem(JSONObject json) {
        if (json != null) {
            appId = json.optString("appId");
            groupId = json.optString("groupId");
            groupName = json.optString("groupName");
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
