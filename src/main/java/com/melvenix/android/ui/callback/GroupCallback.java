package com.melvenix.android.ui.callback;

import com.galvonex.contact2.PersonInfo2;

import java.util.List;

/**
 * The department settings screen, told what the department's hiding settings load and save
 * brought.
 */
public interface GroupCallback {
    /** The members who see the whole department; showAll is the setting's flag. */
    void onListLoaded(String showAll, List<PersonInfo2> personList);

    /** The members hidden from the others; hidden is the setting's flag. */
    void onMembersLoaded(String hidden, List<PersonInfo2> personList);

    void onStatusChanged(String isSecret, String msg, boolean isFeeStart);

    /** The department's group chat id, empty when it has none. */
    void showHint(String groupId);
}
