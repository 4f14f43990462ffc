package com.galvonex.contact.domain;

import java.io.Serializable;

/**
 * One of the companies the current person belongs to, with the department there.
 */
public class PersonTeamInfo implements Serializable {
    private String eId;
    private String companyName;
    private String department;

    public String geteId() {
        return eId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDepartment() {
        return department;
    }
}
