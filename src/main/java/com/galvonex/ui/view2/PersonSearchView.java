/*
 * Search callbacks: initial results and further results arrive separately as PersonDetail lists,
 * or as an error string.
 */
package com.galvonex.ui.view2;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public interface PersonSearchView {
    void onSearchResult(List<PersonDetail> persons);

    void onSearchMore(List<PersonDetail> persons);

    void showSearchError(String error);
}
