package com.galvonex.domain;

import java.io.Serializable;

/**
 * A department and, if one exists, the id of its department group chat.
 */
public class DepartmentInfo implements Serializable {
    private String orgId;
    private String orgName;
    private String groupId;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
