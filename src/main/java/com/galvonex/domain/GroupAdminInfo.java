/*
 * Pairs a group id with its admin ids. The group id starts as an empty string, while the admin
 * list starts null.
 */
package com.galvonex.domain;

import java.util.List;

public class GroupAdminInfo {
    private List<String> adminIds;
    private String groupId = "";

    public List<String> getAdminIds() {
        return this.adminIds;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public void setAdminIds(List<String> adminIds) {
        this.adminIds = adminIds;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
