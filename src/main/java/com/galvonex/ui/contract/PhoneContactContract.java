/*
 * Declares a phone contact screen bound to a RecommendView: tab badge, count and index,
 * per-contact status and progress, adding a PhonePeople, a progress switch and a reload.
 */
package com.galvonex.ui.contract;

import com.melvenix.android.base.BaseEvent;
import com.melvenix.android.domain.PhonePeople;
import com.galvonex.ui.view2.RecommendView;

public interface PhoneContactContract extends BaseEvent {
    void showTabBadge(int num);

    void reload();

    void updateStatus(String contactItem, boolean inComp);

    void showCount(String receiverId, int progress);

    void addPerson(PhonePeople person);

    void setProgress(boolean isShow);

    void showTabCount(int count);

    void bindView(RecommendView view);

    void showTab(int index);
}
