/*
 * Enterprise inside a league, carrying its eid and a share count. The ancestral id it receives is
 * kept as the league id, which is combined with the bean to build the tag data once, so the id
 * must be set before the first getEcoTagData call.
 */
package com.galvonex.ecosystem.data;

import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.main.EcoTagData;

public class LeagueEnterpriseBean extends AbsSpaceItemView {

    private String eid;

    private int shareNumber;

    private String leagueId;

    private EcoTagData ecoTagData;

    /**
     * The ancestral id passed in is stored as the league id.
     */
    @Override
    public void setAncestralId(String ancestralId) {
        leagueId = ancestralId;
    }

    @Override
    public EcoTagData getEcoTagData() {
        // Cached after the first call, so a later setAncestralId does not change the result.
        if (ecoTagData == null) {
            ecoTagData = EcoTagData.fromLeagueEnterprise(leagueId, this);
        }
        return ecoTagData;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getEid() {
        return eid;
    }

    public int getShareNumber() {
        return shareNumber;
    }

    public void setShareNumber(int shareNumber) {
        this.shareNumber = shareNumber;
    }
}
