package com.galvonex.ui.activity.departmentGroup;

import com.galvonex.domain.DepartmentInfo;

/**
 * A department row that has no department group yet, so one can be created for it.
 */
public class DeptItem {
    private DepartmentInfo dept;

    public DeptItem(DepartmentInfo dept) {
        this.dept = dept;
    }

    public String getOrgName() {
        return dept.getOrgName();
    }
}
