/*
 * Serializable holder of an organization's id, org-info id and name, with plain getters and
 * setters.
 */
package com.galvonex.newappcenter.data;

import java.io.Serializable;

public class OrgDetail implements Serializable {
    private String mId;
    private String mOrgInfoId;
    private String mName;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getOrgInfoId() {
        return mOrgInfoId;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setOrgInfoId(String orgInfoId) {
        mOrgInfoId = orgInfoId;
    }

    @Override
    public String toString() {
        // The printed label is GetOrgDetailResponse.OrgDetail, not this class's simple name.
        return "GetOrgDetailResponse.OrgDetail(mId=" + this.getId() + ", mOrgInfoId=" + this.getOrgInfoId() + ", mName=" + this.getName() + ")";
    }
}
