package com.galvonex.ui.view;

import com.galvonex.domain.RecommendPartnerInfo;

import java.util.List;

/**
 * The partner-recommendation banner of the message list: whether it shows, whether it shows the
 * contacts guide instead of partners, and the partners it lists.
 */
public interface MsgExtFriendRecommendView {
    void setRecommendVisible(boolean visible);

    void setContactGuideVisible(boolean visible);

    void showRecommendList(List<RecommendPartnerInfo> partners);
}
