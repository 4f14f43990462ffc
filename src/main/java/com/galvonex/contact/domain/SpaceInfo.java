package com.galvonex.contact.domain;

import java.io.Serializable;

/**
 * A linked space (a team this company cooperates with). userType "1" marks a space whose members
 * are listed by partner, "0" one listed directly.
 */
public class SpaceInfo implements Serializable {
    private String id;
    private String eid;
    private String spaceName;
    private String userType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
