package com.galvonex.contact.domain;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A role of the company (for example "finance"), with the app it belongs to and how many people
 * hold it. Two roles are the same role when their ids are equal, so selected lists can be
 * compared with contains/remove.
 */
public class RoleInfo implements Serializable {
    private String id;
    private String rolename;
    private String appId;
    private String personCount;

    public RoleInfo() {
    }

    public RoleInfo(JSONObject json) {
        if (json != null) {
            id = json.optString("id");
            rolename = json.optString("rolename");
            appId = json.optString("appId");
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

    public String getAppId() {
        return appId;
    }

    public String getPersonCount() {
        return personCount;
    }

    public void setPersonCount(String personCount) {
        this.personCount = personCount;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoleInfo && TextUtils.equals(id, ((RoleInfo) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
