/*
 * Pairs one league with the enterprises inside it.
 */
package com.galvonex.ecosystem.data;

import com.galvonex.request.IProguardKeeper;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子-公司
 */
public class LeagueEnterpriseWrapper implements IProguardKeeper {
    public LeagueBean leagueBean;
    public List<LeagueEnterpriseBean> enterpriseBeans = new ArrayList<>();

    /**
     * The given list is copied into this wrapper's own list, so the caller's list must not be
     * null.
     */
    public LeagueEnterpriseWrapper(LeagueBean leagueBean, List<LeagueEnterpriseBean> enterpriseBeans) {
        this.leagueBean = leagueBean;
        this.enterpriseBeans.addAll(enterpriseBeans);
    }
}
