/*
 * Declares a person picker bound to a FriendsView that takes its intent, sets a group, selects
 * persons, answers per person whether selection is allowed, and shows empty and loading states.
 */
package com.galvonex.ui.contract;

import android.content.Intent;

import com.melvenix.android.base.BaseEvent;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.ui.view2.FriendsView;

public interface PersonPickerContract extends BaseEvent {
    void setGroup(boolean show, Group group);

    void select(PersonDetail personDetail);

    void bindView(FriendsView view);

    void showEmpty();

    void showLoading();

    boolean isSelectable(PersonDetail personDetail);

    void setIntent(Intent intent);
}
