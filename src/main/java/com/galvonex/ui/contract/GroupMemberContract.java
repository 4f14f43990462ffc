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

    /** Checks that the contact may become an external friend, then sends the friend request. */
    void invitePhonePeople(PhonePeople phonePeople);

    boolean containsPerson(PersonDetail groupItem, List<PersonDetail> itemList);

    void showMembers(List<PersonDetail> groupMemberList);

    /**
     * Converts a phone contact so it can be listed together with person members.
     */
    PersonDetail toPersonDetail(PhonePeople item);

    void setEditable(boolean b);

    void showLoading();

    void hideLoading();

    /** The outcome of inviting into a group; a failure deletes the group made for the invite. */
    void onInviteJoinGroupResult(boolean isSuccess, Group group);

    void addGroup(Group group);

    void setVisible(boolean b);

    /** Lists the loaded phone contacts whose name or number contains the key. */
    void searchContacts(String key);

    void removeGroup(Group groupCard);

    void bindView(PhoneContactView view);
}
