/*
 * Declares the contract between a contact-list screen and its presenter. View2 exposes loading,
 * empty, error, refresh, paging-footer and count controls, plus a Context and toasts. Presenter, a
 * BaseEvent, receives refresh, paging, search, attach, selection, sort and filter events.
 */
package com.galvonex.ui.presenter;

import android.content.Context;

import com.melvenix.android.base.BaseEvent;
import com.melvenix.android.base.BaseView;
import com.melvenix.android.ui.view.LoadingFooter;
import com.galvonex.domain.ContactItem;

import java.util.List;

public interface ContactListContract {

    /**
     * Bound to Presenter through BaseView's type parameter.
     */
    interface View2 extends BaseView<Presenter> {
        void showLoading();

        void hideLoading();

        void showEmpty();

        void showContacts(List<ContactItem> contactList);

        void setFooterState(LoadingFooter.State state);

        void setEmptyVisible(boolean visible);

        void setErrorVisible(boolean visible);

        void setRefreshing(boolean ref);

        void setLoadingVisible(boolean visible);

        void setMoreEnabled(boolean enabled);

        void setFooterEnabled(boolean enabled);

        Context getContext();

        void showToast(String string);

        void setCount(int size);
    }

    interface Presenter extends BaseEvent {
        void onRefresh();

        void onLoadMore();

        /** Pull-to-refresh: reloads the current tab from its first page. */
        void onPullRefresh();

        void onSearch();

        void onAttach(Context context);

        void onSelectionChanged(int count);

        void onSortChanged(int category);

        void onFilterChanged(int category);
    }

}
