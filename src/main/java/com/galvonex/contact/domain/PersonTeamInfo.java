package com.galvonex.contact.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One of the companies the current person belongs to, with the department there.
 */
public class PersonTeamInfo implements Serializable {
    @SerializedName(value = "eId", alternate = "eid")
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
