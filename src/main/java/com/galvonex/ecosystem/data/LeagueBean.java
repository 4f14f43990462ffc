/*
 * League entry that sets the inherited itemSort to 1, where space entries use 0, and builds its
 * tag data once through the same factory as spaces.
 */
package com.galvonex.ecosystem.data;

import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.main.EcoTagData;

public class LeagueBean extends AbsSpaceItemView {

    private EcoTagData ecoTagData;

    public LeagueBean() {
        itemSort = 1;
    }

    /**
     * The ancestral id can only be set here, through the superclass, because the setter below does
     * nothing.
     */
    public LeagueBean(String ancestralId) {
        super(ancestralId);
        itemSort = 1;
    }

    @Override
    public EcoTagData getEcoTagData() {
        if (ecoTagData == null) {
            ecoTagData = EcoTagData.fromSpaceItem(this);
        }
        return ecoTagData;
    }

    @Override
    public void setAncestralId(String ancestralId) {

    }
}
