package com.melvenix.android.domain;

/**
 * One step of the department path the user went down: its name and org id.
 */
public class DepartmentEntry {
    public String deptName;
    public String orgId;
}
