/*
 * Holds a short view of a person: id, photo URL, display name and remark, all plain strings that
 * start null and change only through the setters.
 */
package com.galvonex.contact.xtuserinfo.model;

public class PersonSummary {
    private String personId;
    private String photoUrl;
    /**
     * displayName and remark are separate fields; nothing here chooses between them.
     */
    private String displayName;
    private String remark;

    public String getDisplayName() {
        return displayName;
    }

    public String getRemark() {
        return remark;
    }

    public String getPersonId() {
        return personId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
