/*
 * Declares how a person list bound to a PersonListView shows groups and messages, and per
 * organisation id its errors, counts and persons.
 */
package com.galvonex.ui.contract;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.ui.view.PersonListView;

import java.util.List;

public interface PersonListContract {

    void bindView(PersonListView view);

    void showGroups(List<String> paths);

    void showError(String orgId);

    void showCount(String orgId, int count);

    void showPersons(String orgId, String orgName, String remarks, List<PersonDetail> persons);

    void showMessage(String completeTip);
}
