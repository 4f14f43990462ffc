/*
 * Receives either a loaded PersonDetail list or an error message string.
 */
package com.galvonex.ui.view2;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public interface PersonListView {
    void onPersonsLoaded(List<PersonDetail> persons);

    void showPersonError(String error);
}
