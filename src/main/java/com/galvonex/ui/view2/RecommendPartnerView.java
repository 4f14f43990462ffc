/*
 * Switches for enabling and showing the partner area, plus delivery of the loaded
 * RecommendPartnerInfo list.
 */
package com.galvonex.ui.view2;

import com.galvonex.domain.RecommendPartnerInfo;

import java.util.List;

public interface RecommendPartnerView {
    void setPartnerEnabled(boolean enabled);

    void setPartnerVisible(boolean visible);

    void onPartnersLoaded(List<RecommendPartnerInfo> partners);
}
