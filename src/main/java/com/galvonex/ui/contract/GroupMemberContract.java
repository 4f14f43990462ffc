package com.galvonex.ui.contract;

import com.melvenix.android.domain.PhonePeople;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.ui.view2.PhoneContactView;

import java.util.List;

/**
 * Contract for editing group members, covering both persons and phone contacts.
 */
public interface GroupMemberContract {

    void clearAll();

    /**
     * Membership checks are passed an explicit list instead of using internal state.
     */
    boolean containsPhone(PhonePeople phonePeople, List<PhonePeople> itemList);

    void removePhone(PhonePeople phonePeople);

    boolean containsPerson(PersonDetail groupItem, List<PersonDetail> itemList);

    void showMembers(List<PersonDetail> groupMemberList);

    /**
     * Converts a phone contact so it can be listed together with person members.
     */
    PersonDetail toPersonDetail(PhonePeople item);

    void setEditable(boolean b);

    void showLoading();

    void hideLoading();

    void setGroup(boolean b, Group extraInfo);

    void addGroup(Group group);

    void setVisible(boolean b);

    void showTitle(String realContent);

    void removeGroup(Group groupCard);

    void bindView(PhoneContactView view);
}
