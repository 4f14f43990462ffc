/*
 * The first batch of persons and later batches arrive through separate callbacks, alongside a
 * paging switch and an integer page-change notice.
 */
package com.galvonex.ui.view2;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public interface PersonPagerView {
    void onFirstPersonsLoaded(List<PersonDetail> persons);

    void onMorePersonsLoaded(List<PersonDetail> persons);

    void setPagerEnabled(boolean enabled);

    void onPageChanged(int page);
}
