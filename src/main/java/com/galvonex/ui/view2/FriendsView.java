/*
 * Selection callbacks for a picker: clear the selection, report an error string, and deliver
 * either a chosen Group or chosen persons along with a separate ArrayList of ids.
 */
package com.galvonex.ui.view2;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.ArrayList;
import java.util.List;

public interface FriendsView {
    void clearSelection();

    void showSelectError(String error);

    void onGroupChosen(Group group);

    void onMembersChosen(List<PersonDetail> persons, ArrayList<String> ids);
}
