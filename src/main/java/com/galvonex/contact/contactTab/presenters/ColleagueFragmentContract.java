/*
 * The operations the colleague tab calls on its presenter: toggling the org list, loading person
 * lists, checking space-user status and opening an org.
 */
package com.galvonex.contact.contactTab.presenters;

public interface ColleagueFragmentContract {

    void attachView(ColleagueFragmentView view);

    void refresh();

    void loadOrgsIfNeeded();

    void checkIsSpaceUser();

    void reloadOrgs(boolean isNeedRefreshing);

    void openOrgStructure(String orgId);

    void loadPersonList(final String type);
}
