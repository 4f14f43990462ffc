/*
 * Connects a paged partner list view with a presenter that loads one page of a space's partners
 * for a search key. The view receives each page, the empty and loading states, and whether the
 * request succeeded.
 */
package com.galvonex.contact.cooperativespace.presenters;

import com.galvonex.contact.domain.PartnerInfo;

import java.util.List;

/**
 * Description：工作圈合作伙伴列表 联系框架
 */
public interface LinkSpacePartnersContract {

    interface PartnersView {
        void showPartners(List<PartnerInfo> partnerList, boolean hasMore, boolean first);

        void updateListState(boolean loadMoreEnabled, boolean success);

        void showEmpty();

        void showLoading();
    }

    interface PartnersPresenter {
        void setView(PartnersView view);

        void loadPartners(String spaceId, String key, int page, int size, boolean loadMoreEnabled, boolean hasMore);
    }
}
