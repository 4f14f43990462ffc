/*
 * User entry whose id comes from either the "wbUserId" or the "userId" JSON key, and whose other
 * id may arrive under two spellings. Equality is decided by the inherited id field alone, and tag
 * data is built once from the user itself on first request.
 */
package com.galvonex.ecosystem.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.main.EcoTagData;

public class EcoUser extends AbsSpaceItemView {

    /**
     * Gson reads the value from "wbUserId" or, failing that name, from the alternate "userId" key.
     */
    @SerializedName(value = "wbUserId", alternate = {"userId"})
    private String userId;

    private String oid;
    private String oId;

    private String photoUrl;
    private String jobTitle;
    /**
     * Defaults to 1 when no value is set.
     */
    private int userType = 1;
    private String department;

    private EcoTagData ecoTagData;

    /**
     * Does nothing, since a user's tag data is built without an ancestral id.
     */
    @Override
    public void setAncestralId(String ancestralId) {

    }

    public String getOid() {
        // Prefers oid; when it is null or empty the result falls back to oId, which may itself be
        // null.
        return TextUtils.isEmpty(oid) ? oId : oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setoId(String oId) {
        this.oId = oId;
    }

    /**
     * Delegates to the superclass.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EcoUser)) {
            return false;
        }
        EcoUser other = (EcoUser) obj;
        // Two users are equal when their inherited id fields match, whatever their other fields
        // hold.
        if (other.id.equals(id)) {
            return true;
        }
        return false;
    }

    @Override
    public EcoTagData getEcoTagData() {
        // Built on the first call and returned unchanged on every later call.
        if (ecoTagData == null) {
            ecoTagData = EcoTagData.fromUser(this);
        }
        return ecoTagData;
    }
}
