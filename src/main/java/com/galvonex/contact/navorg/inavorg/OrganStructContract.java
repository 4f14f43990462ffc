package com.galvonex.contact.navorg.inavorg;

import android.content.Intent;

import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.navorg.OrganStructBottomSettingView;
import com.galvonex.contact.navorg.items.OrganStructItem;

import java.util.List;

/**
 * Contract between the org structure screen and its presenter.
 */
public interface OrganStructContract {
    /**
     * Screen side, driven by the presenter: tabs, lists, search, bottom bar and empty state.
     */
    interface OrganStructView {
        void setPresenter(OrganStructPresenter2 presenter);

        void setTitle(String title);

        void setIntent(Intent intent);

        void selectTab(int tab);

        void showTab(int tab);

        void selectOrg(OrgInfo orgInfo, OrganStructItem organStructItem);

        /**
         * Moves a list entry from startPosition to endPosition.
         */
        void moveItem(int startPosition, int endPosition);

        void showPersonList();

        void showOrgList();

        void showBottomBar();

        void hideBottomBar();

        void showSearchResult();

        void hideSearchResult();

        void showEmptyView();

        void hideEmptyView();

        void hideSearchBar();

        void setSearchVisible(boolean visible);

        void setConfirmEnabled(boolean enabled);

        void setBottomSettingView(OrganStructBottomSettingView bottomSettingView);

        void setMultiSelect(boolean multiSelect);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void showPersonDetail(PersonDetail personDetail);
    }

    /**
     * Presenter side: the setters switch modes and the show methods take the data to display.
     */
    interface OrganStructPresenter2 {
        void setSearchMode(boolean searchMode);
        void setEditMode(boolean editmode);
        void setAllowSelect(boolean isAllow);
        void setShowManagers(boolean flg);

        void showError(boolean show, String message);

        void setErrorShown(boolean shown);

        void setRefreshing(boolean refreshing);

        void setEmptyShown(boolean shown);

        void showManagers(List<Object> managers);

        void showPersons(List<PersonDetail> persons);

        void showOrgs(List<OrgInfo> orgs);

        void showSearchStatus(boolean shown, boolean empty, String keyword);

        void setShowBottom(boolean show);

        void setLoading(boolean loading);

        void loadData();

        void setHasMore(Boolean hasMore);

        void showSelectedIds(String key,List<String> ids);

        void showItems(List<Object> items, int position, boolean refresh);
    }
}
