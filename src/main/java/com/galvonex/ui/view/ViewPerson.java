package com.galvonex.ui.view;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * A screen listing a department group's common persons: the (filtered) persons and whether the
 * empty view shows.
 */
public interface ViewPerson {
    void showPersons(List<PersonDetail> persons);

    void showEmptyView(boolean empty);
}
