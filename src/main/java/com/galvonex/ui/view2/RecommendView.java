/*
 * Callbacks for a recommendation screen. They switch between the empty view and the list, deliver
 * partner and phone-contact lists, and report a selected PhonePeople. Five separate setters enable
 * or disable the sync, invite, add, remind and share actions independently.
 */
package com.galvonex.ui.view2;

import com.melvenix.android.domain.PhonePeople;
import com.galvonex.domain.RecommendPartnerInfo;

import java.util.List;

public interface RecommendView {
    void showEmptyView();

    void hideRecommendList();

    void showRecommendList();

    void onRecommendPartners(List<RecommendPartnerInfo> partners);

    void onPhoneFriends(List<PhonePeople> people);

    void setSyncEnabled(boolean enabled);

    void setInviteEnabled(boolean enabled);

    void setAddEnabled(boolean enabled);

    void setRemindEnabled(boolean enabled);

    void setShareEnabled(boolean enabled);

    void onPhonePeopleSelected(PhonePeople people);
}
