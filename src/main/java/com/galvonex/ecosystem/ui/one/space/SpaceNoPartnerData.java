/*
 * Row model for a space's members without a partner group, holding their count and the space id
 * that NoPartnerDelegate uses to find the space's selection handle.
 */
package com.galvonex.ecosystem.ui.one.space;

import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.main.EcoTagData;

/**
 * 组织下无伙伴数据
 */
public class SpaceNoPartnerData extends AbsSpaceItemView {
    private int count;
    private String spaceId;

    public SpaceNoPartnerData(int count, String spaceId) {
        this.count = count;
        this.spaceId = spaceId;
    }

    public int getCount() {
        return count;
    }

    public String getSpaceId() {
        return spaceId;
    }

    @Override
    public EcoTagData getEcoTagData() {
        // No tag; NoPartnerDelegate keys this row's check state on the space id.
        return null;
    }

    @Override
    public void setAncestralId(String ancestralId) {
        this.spaceId = ancestralId;
    }
}
