/*
 * Space entry that sets the inherited itemSort to 0, where league entries use 1, and may carry
 * role group info. The nested RoleGroupInfoBean holds the role group list and the count of
 * partners in no role group. Tag data is built once through the same factory as leagues.
 */
package com.galvonex.ecosystem.data;

import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.main.EcoTagData;
import com.galvonex.request.IProguardKeeper;

import java.util.List;

public class SpaceBean extends AbsSpaceItemView {

    private String partnerId;
    /**
     * Defaults to 1, so isMainEnterprise is true until a different type is set.
     */
    private int userType = 1;
    private RoleGroupInfoBean roleGroupInfo;

    private EcoTagData ecoTagData;

    public SpaceBean() {
        itemSort = 0;
    }

    /**
     * The space id reaches the superclass only here, because setAncestralId does nothing.
     */
    public SpaceBean(String spaceId) {
        super(spaceId);
        itemSort = 0;
    }

    public static class RoleGroupInfoBean implements IProguardKeeper {
        private int noRoleGroupPartnerCount;
        private List<RoleGroupsBean> roleGroups;

        public int getNoRoleGroupPartnerCount() {
            return noRoleGroupPartnerCount;
        }

        public List<RoleGroupsBean> getRoleGroups() {
            return roleGroups;
        }

        public void setNoRoleGroupPartnerCount(int noRoleGroupPartnerCount) {
            this.noRoleGroupPartnerCount = noRoleGroupPartnerCount;
        }

        public void setRoleGroups(List<RoleGroupsBean> roleGroups) {
            this.roleGroups = roleGroups;
        }
    }

    @Override
    public void setAncestralId(String ancestralId) {

    }

    public boolean isMainEnterprise() {
        // Only type 1 counts as the main enterprise; every other value returns false.
        return userType == 1;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getUserType() {
        return userType;
    }

    public void setRoleGroupInfo(RoleGroupInfoBean roleGroupInfo) {
        this.roleGroupInfo = roleGroupInfo;
    }

    public RoleGroupInfoBean getRoleGroupInfo() {
        return roleGroupInfo;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    @Override
    public EcoTagData getEcoTagData() {
        // Built on the first call and reused afterwards.
        if (ecoTagData == null) {
            ecoTagData = EcoTagData.fromSpaceItem(this);
        }
        return ecoTagData;
    }
}
