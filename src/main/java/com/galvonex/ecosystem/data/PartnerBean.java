/*
 * Partner entry in a space, with its name and user count. The ancestral id it receives is kept as
 * the space id, and the tag data is built once from that id and the bean.
 */
package com.galvonex.ecosystem.data;

import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.main.EcoTagData;

public class PartnerBean extends AbsSpaceItemView {
    private int userCount;
    private String partnerName;

    private String spaceId;
    private EcoTagData ecoTagData;

    /**
     * The ancestral id is kept as the space id and is readable through getSpaceId.
     */
    @Override
    public void setAncestralId(String spaceId) {
        this.spaceId = spaceId;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public int getUserCount() {
        return userCount;
    }

    public String getPartnerName() {
        return partnerName;
    }

    @Override
    public EcoTagData getEcoTagData() {
        // Built on the first call only, so setAncestralId must come first for the space id to
        // reach the tag data.
        if (ecoTagData == null) {
            ecoTagData = EcoTagData.fromPartner(spaceId, this);
        }
        return ecoTagData;
    }
}
