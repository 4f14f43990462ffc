package com.galvonex.domain;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A role of the company (a group of people by role), with the number of people holding it.
 */
public class CompanyRoleTagInfo implements Serializable {
    private String id;
    private String rolename;
    private String personCount;

    public CompanyRoleTagInfo() {
    }

    public CompanyRoleTagInfo(JSONObject json) {
        if (json != null) {
            id = json.optString("id");
            rolename = json.optString("rolename");
            personCount = json.optString("personCount");
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getPersonCount() {
        return personCount;
    }
}
