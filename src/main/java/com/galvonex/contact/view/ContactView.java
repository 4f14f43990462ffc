package com.galvonex.contact.view;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * A contact list screen fed by ContactListPresenter: the people found, the sort letters of the
 * list, and the loading state.
 */
public interface ContactView {
    void onPersonsLoaded(List<PersonDetail> personsDetails);

    void onLoadingChanged(boolean isLoading);

    /**
     * The sort letters of the people in the list ("ABD#"), for the index bar.
     */
    void onSearchTextChanged(String searchText);

    void onLoadComplete();

    void showAddFriendHint();

    void updatePersons(List<PersonDetail> persons, boolean afterClearOldData);
}
