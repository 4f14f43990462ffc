/*
 * Callbacks for phone contacts: hint and error text, batches of PhonePeople with a loadNext flag,
 * selection of a single person or a Group, and an isAllChecked query that the implementer answers.
 */
package com.galvonex.ui.view2;

import com.melvenix.android.domain.PhonePeople;
import com.dornemex.eas.eclite.model.Group;

import java.util.List;

public interface PhoneContactView {
    void showPhoneHint(String hint);

    void showPhoneError(String error);

    void onPhonePeopleLoaded(List<PhonePeople> people, boolean loadNext);

    void onPhonePersonSelected(PhonePeople people);

    void onGroupSelected(Group group);

    boolean isAllChecked();
}
