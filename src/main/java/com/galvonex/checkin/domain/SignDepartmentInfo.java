/*
 * Pairs a department id with its name. The only constructor takes both, and the public fields can
 * still be changed afterwards.
 */
package com.galvonex.checkin.domain;

import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

/**
 * A department of an attendance group.
 */
public class SignDepartmentInfo implements IProguardKeeper, Serializable {
    public String departmentId;
    public String departmentName;

    public SignDepartmentInfo(String departmentId, String departmentName) {
        this.departmentId = departmentId;
        this.departmentName = departmentName;
    }
}
