/*
 * Groups a list of MedalInfo entries under an id and a department name.
 */
package com.galvonex.contact.xtuserinfo.model;

import com.galvonex.contact2.MedalInfo;

import java.util.List;

public class WbUserGroup {
    private String wbUserId;
    private String departmentName;
    /**
     * Stored and returned by reference, so changing the list after setMembers changes this group's
     * members too.
     */
    private List<MedalInfo> members;

    public String getWbUserId() {
        return wbUserId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public List<MedalInfo> getMembers() {
        return members;
    }

    public void setMembers(List<MedalInfo> members) {
        this.members = members;
    }

    public void setWbUserId(String wbUserId) {
        this.wbUserId = wbUserId;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }
}
