package com.galvonex.ui.contract;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.ui.view.PersonListView;

import java.util.List;

/**
 * Contract for showing a person list within a group path, bound through bindView.
 */
public interface PersonListContract {

    void bindView(PersonListView view);

    void showGroups(List<String> paths);

    void showError(String s);

    void showCount(String subTitle, int i);

    void showPersons(String s, String id, String id1, List<PersonDetail> personDetails);

    void showMessage(String completeTip);
}
