/*
 * Describes a check-in group as a list item, with its ID, name, shift flag, check-in points,
 * departments and users, and SerializedName maps the JSON keys onto these fields. The point and
 * department getters swap a null list for an empty one, so callers can iterate them without null
 * checks. getUsers can still return null.
 */
package com.galvonex.checkin.domain;

import com.google.gson.annotations.SerializedName;
import com.melvenix.android.ui.filelist.ListItem;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SignGroupInfo extends ListItem implements IProguardKeeper, Serializable {

    /**
     * 考勤组的ID
     */
    @SerializedName("id")
    private String groupId;
    @SerializedName("attendanceSetGroupName")
    private String groupName;
    private boolean isShift;

    /**
     * 签到点集合
     */
    @SerializedName("attendanceSets")
    private List<SignPointInfo> pointInofs = new ArrayList<>();

    /**
     * 部门集合
     */
    @SerializedName("depts")
    private List<SignDepartmentInfo> departmentInfos = new ArrayList<>();

    private List<CheckinGroupUser> users;

    public String getGroupId() {
        return groupId;
    }

    @Override
    public int getItemType() {
        // Returns the fixed item type 5 to ListItem for every group.
        return 5;
    }

    public List<SignDepartmentInfo> getSignDeptList() {
        // Deserialisation can overwrite the initial empty list with null, which this check repairs
        // before returning.
        if (departmentInfos == null) departmentInfos = new ArrayList<SignDepartmentInfo>();
        return departmentInfos;
    }

    public String getSignGroupName() {
        return groupName;
    }

    public List<SignPointInfo> getSignPointList() {
        if (pointInofs == null) pointInofs = new ArrayList<SignPointInfo>();
        return pointInofs;
    }

    public List<CheckinGroupUser> getUsers() {
        return users;
    }

    public boolean isShift() {
        return isShift;
    }

    public void setSignGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setUsers(List<CheckinGroupUser> users) {
        this.users = users;
    }
}
