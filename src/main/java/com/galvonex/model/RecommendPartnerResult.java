/*
 * Holds one page of recommended partner entries; the list stays null until setPartnerInfos is
 * called and is kept and returned as given.
 */
package com.galvonex.model;

import com.galvonex.domain.RecommendPartnerInfo;

import java.util.List;

/**
 * One page of recommended external contacts.
 */
public class RecommendPartnerResult {
    private List<RecommendPartnerInfo> partnerInfos;

    public List<RecommendPartnerInfo> getPartnerInfos() {
        return partnerInfos;
    }

    public void setPartnerInfos(List<RecommendPartnerInfo> partnerInfos) {
        this.partnerInfos = partnerInfos;
    }
}
