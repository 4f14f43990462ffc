/*
 * Callbacks the presenter uses to push state to the colleague tab: org loading and error states,
 * org and person lists, refresh-icon rotation and space-user status.
 */
package com.galvonex.contact.contactTab.presenters;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.contact.org.OrgInfo2;

import java.util.List;

public interface ColleagueFragmentView {

    void showOrgLoadingState(boolean show, boolean reload, String message);

    void showPersons(List<PersonDetail> data);

    void rotateRefresh(boolean reverse, float rotation);

    void showSpaceUser(boolean isSpaceUser);

    void showOrgs(List<OrgInfo2> orgInfo2s, boolean success);

}
