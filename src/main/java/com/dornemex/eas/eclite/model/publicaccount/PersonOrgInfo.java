package com.dornemex.eas.eclite.model.publicaccount;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One department a person belongs to, with the job there: the main one, or a part-time one
 * (isPartJob 1). isOrgHeader 1 marks the person as the department's head.
 */
public class PersonOrgInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String orgId;
    public String orgName;
    public String jobTitle;
    public int isPartJob;
    public int isOrgHeader;

    public static PersonOrgInfo parseFromJson(JSONObject json) {
        PersonOrgInfo info = new PersonOrgInfo();
        info.orgId = json.optString("orgId");
        info.orgName = json.optString("orgName");
        info.jobTitle = json.optString("jobTitle");
        info.isPartJob = json.optInt("isPartJob");
        info.isOrgHeader = json.optInt("isOrgHeader");
        return info;
    }
}
