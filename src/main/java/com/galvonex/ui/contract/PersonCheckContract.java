/*
 * Declares a person selection screen bound to a PersonSearchView. It shows a tag, persons per
 * group with an encrypted flag, and empty, hint and load-error states, and it offers two list
 * checks.
 */
package com.galvonex.ui.contract;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.domain.ExtFriendTagInfo;
import com.galvonex.ui.view2.PersonSearchView;

import java.util.List;

public interface PersonCheckContract {
    void showTagInfo(ExtFriendTagInfo tagEntity);

    void bindView(PersonSearchView view);

    boolean containsPerson(PersonDetail personDetail, List<PersonDetail> personList);

    void showPersons(String groupId, List<PersonDetail> personDetails, boolean encrypted);

    void setShowMe(boolean b);

    void showEmpty(String s);

    void onSyncPersonEvent();

    /**
     * Compares a person list against the selected results and answers with a boolean.
     */
    boolean isSameSelection(List<PersonDetail> personList, List<PersonDetail> selectedResultList);

    void showHint(String completeTip);

    void showLoadError(String message);
}
