/*
 * Declares a refresh and the binding of an ExtFriendTagView.
 */
package com.galvonex.ui.contract;

import com.galvonex.ui.view2.ExtFriendTagView;

public interface DetailContract {
    void refresh();

    void bindView(ExtFriendTagView view);
}
