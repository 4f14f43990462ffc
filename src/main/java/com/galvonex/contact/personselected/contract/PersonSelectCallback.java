/*
 * Contract for applying or finishing a selection and for switching single-select and checkable
 * modes; PersonSelectParams holds one through setCallback.
 */
package com.galvonex.contact.personselected.contract;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.ArrayList;
import java.util.List;

public interface PersonSelectCallback {
    void applySelection(List<String> selectIds, List<PersonDetail> spersons, ArrayList<String> lastIds, ArrayList<PersonDetail> lastPersons);

    void finishSelection();

    void setSingleSelect(boolean singleSelect);

    void setCheckable(boolean checkable);
}
