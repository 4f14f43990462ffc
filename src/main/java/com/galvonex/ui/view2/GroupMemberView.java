/*
 * Callbacks for a group's checked state and a title, plus a query for whether selection is
 * limited.
 */
package com.galvonex.ui.view2;

import com.dornemex.eas.eclite.model.Group;

public interface GroupMemberView {
    void onGroupChecked(Group group, boolean checked);

    void showTitle(String title);

    boolean hasSelectionLimit();
}
