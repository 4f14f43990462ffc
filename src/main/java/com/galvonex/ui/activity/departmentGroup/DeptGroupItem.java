package com.galvonex.ui.activity.departmentGroup;

import com.galvonex.domain.DepartmentInfo;

/**
 * A department row whose department group already exists.
 */
public class DeptGroupItem {
    private DepartmentInfo dept;

    public DeptGroupItem(DepartmentInfo dept) {
        this.dept = dept;
    }

    public String getOrgName() {
        return dept.getOrgName();
    }
}
