/*
 * Organisation entry that builds its tag data once, on first request, from the ancestral id and
 * itself. Its type code is one of the two constants below, or 0 while unset.
 */
package com.galvonex.ecosystem.data;

import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.main.EcoTagData;

public class EcoOrgInfo extends AbsSpaceItemView {

    private String ancestralId;

    private EcoTagData ecoTagData;

    private int orgType;
    public static final int ORG_TYPE_SPACE = 1;
    public static final int ORG_TYPE_LEAGUE = 2;

    /**
     * Must be called before the first getEcoTagData call, because the cached tag data is not
     * rebuilt afterwards.
     */
    @Override
    public void setAncestralId(String ancestralId) {
        this.ancestralId = ancestralId;
    }

    @Override
    public EcoTagData getEcoTagData() {
        // Built once and reused, so a later ancestral id or type change does not reach the
        // returned tag data.
        if (ecoTagData == null) {
            ecoTagData = EcoTagData.fromOrgInfo(ancestralId, this);
        }
        return ecoTagData;
    }

    public int getOrgType() {
        return orgType;
    }

    public void setOrgType(int orgType) {
        this.orgType = orgType;
    }
}
