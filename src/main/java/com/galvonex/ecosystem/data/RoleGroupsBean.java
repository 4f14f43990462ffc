/*
 * Role group entry with child and partner counts. The id passed to setAncestralId is stored in the
 * spaceId field, and the tag data is built once from that field and the bean.
 */
package com.galvonex.ecosystem.data;

import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.main.EcoTagData;

public class RoleGroupsBean extends AbsSpaceItemView {

    private String spaceId;

    private int partnerCount;

    private int childCount;

    private EcoTagData ecoTagData;

    /**
     * Whatever id is passed here becomes the value getSpaceId returns and the one the tag data is
     * built with.
     */
    @Override
    public void setAncestralId(String partnerId) {
        this.spaceId = partnerId;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setPartnerCount(int partnerCount) {
        this.partnerCount = partnerCount;
    }

    public int getPartnerCount() {
        return partnerCount;
    }

    public String getSpaceId() {
        return spaceId;
    }

    @Override
    public EcoTagData getEcoTagData() {
        // Cached after the first call, so later counts or ancestral id changes are not reflected
        // in it.
        if (ecoTagData == null) {
            ecoTagData = EcoTagData.fromRoleGroup(spaceId, this);
        }
        return ecoTagData;
    }
}
