/*
 * Serializable record of a company role tag. It is filled either field by field through setters or
 * all at once from a JSONObject whose keys match the field names. The getters and setters only
 * read and write the fields.
 */
package com.galvonex.newappcenter.data;

import java.io.Serializable;

import org.json.JSONObject;

public class CompanyRoleTagInfo implements Serializable {
    private String appid;
    private String createpersonid;
    private String createtime;
    private String eid;
    private String id;
    private int iscommon;
    private String lastupdatetime;
    private String personCount;
    private String rolename;
    private int type;

    /**
     * Leaves every String null and every int 0.
     */
    public CompanyRoleTagInfo() {
    }

    public CompanyRoleTagInfo(JSONObject object) {
        // With no JSON the fields keep the same defaults as the empty constructor.
        if (object == null) {
            return;
        }
        // optString returns an empty string, not null, when a key is missing.
        this.appid = object.optString("appid");
        this.createpersonid = object.optString("createpersonid");
        this.createtime = object.optString("createtime");
        this.eid = object.optString("eid");
        this.id = object.optString("id");
        // optInt yields 0 for a missing or non-numeric value, while a numeric string such as "1"
        // becomes 1.
        this.iscommon = object.optInt("iscommon");
        this.lastupdatetime = object.optString("lastupdatetime");
        this.rolename = object.optString("rolename");
        this.type = object.optInt("type");
        // Read as text, so a JSON number such as 12 is kept as "12".
        this.personCount = object.optString("personCount");
    }


    public String getAppid() {
        return appid;
    }

    public String getCreatepersonid() {
        return createpersonid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getEid() {
        return eid;
    }

    public String getId() {
        return id;
    }

    public int getIscommon() {
        return iscommon;
    }

    public String getLastupdatetime() {
        return lastupdatetime;
    }

    public String getPersonCount() {
        return personCount;
    }

    public String getRolename() {
        return rolename;
    }

    public int getType() {
        return type;
    }


    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setCreatepersonid(String createpersonid) {
        this.createpersonid = createpersonid;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIscommon(int iscommon) {
        this.iscommon = iscommon;
    }

    public void setLastupdatetime(String lastupdatetime) {
        this.lastupdatetime = lastupdatetime;
    }

    public void setPersonCount(String personCount) {
        this.personCount = personCount;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setType(int type) {
        this.type = type;
    }
}
