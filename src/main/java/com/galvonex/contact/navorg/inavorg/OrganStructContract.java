/*
 * Declares two interfaces for the organization-structure screen. The first takes user actions and
 * inputs: org taps, drags, back, paging, search, admin entry, confirmation and activity results.
 * The second takes display commands: item lists, org path, selected people, tips, load state and
 * entry visibility. The first interface's setView receives an instance of the second, which links
 * the two sides.
 */
package com.galvonex.contact.navorg.inavorg;

import android.content.Intent;

import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.navorg.OrganStructBottomSettingView;
import com.galvonex.contact.navorg.items.OrganStructItem;

import java.util.List;

public interface OrganStructContract {
    interface OrganStructView {
        /**
         * Receives the object that the display commands below are sent to.
         */
        void setView(OrganStructPresenter2 presenter);

        void loadOrg(String title);

        void setIntent(Intent intent);

        void setSelectLimit(int tab);

        void setType(int tab);

        void onOrgSelected(OrgInfo orgInfo, OrganStructItem organStructItem);

        /**
         * Takes the start and end positions of a drag in the organization list.
         */
        void onItemMoved(int startPosition, int endPosition);

        void handleBack();

        void loadMore();

        void adminLogin();

        void refreshOrg();

        void openDeptGroup();

        void openSearch();

        void openUnallotPersons();

        void setResultSelected();

        void confirmSelection();

        void selectAllPending(boolean visible);

        void selectAllOrg(boolean enabled);

        void setBottomSettingView(OrganStructBottomSettingView bottomSettingView);

        void setAdminSetting(boolean multiSelect);

        /**
         * Has the same shape as the Activity result callback, so a host can forward its results
         * unchanged.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onPersonToggled(PersonDetail personDetail);
    }

    interface OrganStructPresenter2 {
        void setCreateEntryVisible(boolean searchMode);
        void showDeptSetTip(boolean editmode);
        void showDeptRemoveTip(boolean isAllow);
        void showDeptPrivacyTip(boolean flg);

        void showTopRight(boolean show, String message);

        void setDeptGroupEntryVisible(boolean shown);

        void setAdminEntryVisible(boolean refreshing);

        void showDeptDragTip(boolean shown);

        /**
         * Takes a mixed list of row objects, so implementations must dispatch on each element's
         * type.
         */
        void showItems(List<Object> managers);

        void showSelectedPersons(List<PersonDetail> persons);

        void showOrgPath(List<OrgInfo> orgs);

        void showLoadState(boolean shown, boolean empty, String keyword);

        void showDeptAddTip(boolean show);

        void setHeaderEntryVisible(boolean loading);

        void onOrgStructChanged();

        void setOrgPathVisible(Boolean hasMore);

        void showTopRightMenu(String key,List<String> ids);

        void appendPersons(List<Object> items, int position, boolean refresh);
    }
}
