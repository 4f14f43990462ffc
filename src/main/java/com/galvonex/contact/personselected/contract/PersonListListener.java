/*
 * Callbacks that PersonSelectPresenter uses to deliver the loaded person list first and then the
 * already-selected persons.
 */
package com.galvonex.contact.personselected.contract;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * 事件监听
 */
public interface PersonListListener {
    void onDataLoaded(List<PersonDetail> persons);
    void onSelectedLoaded(List<PersonDetail> selectedPersons);
}
