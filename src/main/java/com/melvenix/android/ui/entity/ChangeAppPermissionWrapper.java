/*
 * Carries one entry of a permission-changing list: a ViewType plus four optional payloads (a
 * PersonDetail, an OrgInfo, an AppAuthResp.OrgDetail and a RoleItem), along with a label string
 * and an int mode. equals, hashCode and toString all read the view type and the four payloads
 * through their getters, so a subclass overriding a getter changes all three. Two wrappers with
 * the same type and equal payloads are equal.
 */
package com.melvenix.android.ui.entity;

import com.dornemex.eas.eclite.message.openserver.AppAuthResp;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.ui.adapter.item.RoleItem;

public class ChangeAppPermissionWrapper {
    private ViewType viewType;
    private PersonDetail personDetail;
    private OrgInfo orgInfo;
    private AppAuthResp.OrgDetail orgDetailListener;
    private RoleItem roleDataListener;

    // label and mode are not part of equals, hashCode or toString
    private String label;
    private int mode;



    /**
     * Nothing in this class ties a kind to a particular payload field, so callers set both.
     */
    public enum ViewType {
        DEPARTMENT, MEMBER, ROLE, TAG
    }


    public PersonDetail getPersonDetail() {
        return personDetail;
    }

    public String getLabel() {
        return label;
    }

    public int getMode() {
        return mode;
    }

    public ViewType getViewType() {
        return viewType;
    }

    public OrgInfo getOrgInfo() {
        return orgInfo;
    }

    public AppAuthResp.OrgDetail getOrgDetailListener() {
        return orgDetailListener;
    }

    public RoleItem getRoleDataListener() {
        return roleDataListener;
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }


    public void setOrgDetailListener(AppAuthResp.OrgDetail orgDetailListener) {
        this.orgDetailListener = orgDetailListener;
    }

    public void setRoleDataListener(RoleItem roleDataListener) {
        this.roleDataListener = roleDataListener;
    }


    /**
     * Lets a subclass that overrides this refuse equality with a plain wrapper. equals asks the
     * other object too, which keeps a.equals(b) and b.equals(a) in agreement.
     */
    protected boolean canEqual(Object other) {
        return other instanceof ChangeAppPermissionWrapper;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ChangeAppPermissionWrapper)) return false;
        final ChangeAppPermissionWrapper other = (ChangeAppPermissionWrapper) o;
        if (!other.canEqual((Object) this)) return false;
        // Each field is compared null-safely: two nulls match, a null never matches a value, and
        // otherwise the field's own equals decides.
        final Object this$mViewType = this.getViewType();
        final Object other$mViewType = other.getViewType();
        if (this$mViewType == null ? other$mViewType != null : !this$mViewType.equals(other$mViewType)) return false;
        final Object this$mPersonDetail = this.getPersonDetail();
        final Object other$mPersonDetail = other.getPersonDetail();
        if (this$mPersonDetail == null ? other$mPersonDetail != null : !this$mPersonDetail.equals(other$mPersonDetail))
            return false;
        final Object this$mOrgInfo = this.getOrgInfo();
        final Object other$mOrgInfo = other.getOrgInfo();
        if (this$mOrgInfo == null ? other$mOrgInfo != null : !this$mOrgInfo.equals(other$mOrgInfo)) return false;
        final Object this$mOrgDetail = this.getOrgDetailListener();
        final Object other$mOrgDetail = other.getOrgDetailListener();
        if (this$mOrgDetail == null ? other$mOrgDetail != null : !this$mOrgDetail.equals(other$mOrgDetail))
            return false;
        final Object this$mRoleData = this.getRoleDataListener();
        final Object other$mRoleData = other.getRoleDataListener();
        if (this$mRoleData == null ? other$mRoleData != null : !this$mRoleData.equals(other$mRoleData)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Starts at 1, and for each of the five fields multiplies by 59 and adds the field's hash,
        // or 43 for null. With every field null, this goes 1*59+43 = 102, then 102*59+43 = 6061,
        // and so on. The fields match those compared in equals, so equal wrappers hash alike.
        final int PRIME = 59;
        int result = 1;
        final Object $mViewType = this.getViewType();
        result = result * PRIME + ($mViewType == null ? 43 : $mViewType.hashCode());
        final Object $mPersonDetail = this.getPersonDetail();
        result = result * PRIME + ($mPersonDetail == null ? 43 : $mPersonDetail.hashCode());
        final Object $mOrgInfo = this.getOrgInfo();
        result = result * PRIME + ($mOrgInfo == null ? 43 : $mOrgInfo.hashCode());
        final Object $mOrgDetail = this.getOrgDetailListener();
        result = result * PRIME + ($mOrgDetail == null ? 43 : $mOrgDetail.hashCode());
        final Object $mRoleData = this.getRoleDataListener();
        result = result * PRIME + ($mRoleData == null ? 43 : $mRoleData.hashCode());
        return result;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPersonDetail(PersonDetail personDetail) {
        this.personDetail = personDetail;
    }

    /**
     * Prints the same five fields that equals uses, labelled mOrgDetail and mRoleData rather than
     * by their getter names.
     */
    @Override
    public String toString() {
        return "ChangeAppPermissionWrapper(mViewType=" + this.getViewType() + ", mPersonDetail=" + this.getPersonDetail() + ", mOrgInfo=" + this.getOrgInfo() + ", mOrgDetail=" + this.getOrgDetailListener() + ", mRoleData=" + this.getRoleDataListener() + ")";
    }
}
