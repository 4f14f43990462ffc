/*
 * An event that carries the department row that was tapped, posted by DeptBinder.
 */
package com.galvonex.ui.activity.departmentGroup;

public class DeptClickTask {
    private DeptItem dept;

    public DeptClickTask(DeptItem dept) {
        this.dept = dept;
    }

    public DeptItem getDept() {
        return dept;
    }
}
