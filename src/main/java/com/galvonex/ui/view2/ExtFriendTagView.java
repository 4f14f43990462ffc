/*
 * Callbacks for a tag screen: a start-loading signal, the loaded ExtFriendTagInfo list, an
 * editable switch and an empty state.
 */
package com.galvonex.ui.view2;

import com.galvonex.domain.ExtFriendTagInfo;

import java.util.List;

public interface ExtFriendTagView {
    void startLoading();

    void onExtTagsLoaded(List<ExtFriendTagInfo> tags);

    void setTagEditable(boolean editable);

    void showTagEmpty();
}
