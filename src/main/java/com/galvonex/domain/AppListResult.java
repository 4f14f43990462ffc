/*
 * Holds an app list as a single string alongside a group id; both stay null until they are set
 * through the plain accessors.
 */
package com.galvonex.domain;

public class AppListResult {
    public String appList;
    public String groupId;

    public String getAppList() {
        return this.appList;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public void setAppList(String appList) {
        this.appList = appList;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
