package com.galvonex.ui.view;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * The department-group detail screen as its presenter drives it: the members of the department and
 * their total, the group's managers, and the loading state of a create request.
 */
public interface PersonListView {
    void showPersons(List<PersonDetail> persons);

    void showTotal(int total);

    void showManagers(List<PersonDetail> managers);

    void showLoading(boolean loading);
}
