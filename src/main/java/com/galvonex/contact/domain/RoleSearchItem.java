package com.galvonex.contact.domain;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One role group found by a search, with the roles in it that match:
 * {"groupName": .., "roles": [{"id", "rolename", "appId", "personCount"}]}.
 */
public class RoleSearchItem implements Serializable {
    private String groupName;
    private List<RoleInfo> roles;

    public RoleSearchItem(JSONObject json) {
        roles = new ArrayList<>();
        if (json != null) {
            groupName = json.optString("groupName");
            JSONArray array = json.optJSONArray("roles");
            for (int i = 0; array != null && i < array.length(); i++) {
                roles.add(new RoleInfo(array.optJSONObject(i)));
            }
        }
    }

    public String getGroupName() {
        return groupName;
    }

    public List<RoleInfo> getRoles() {
        return roles;
    }
}
