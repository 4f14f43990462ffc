/*
 * Pairs a contact search presenter and view. The presenter loads first and next pages, clears or
 * cancels, shows toasts and handles tag selection; the view receives results for a keyword and
 * answers a keyword check with a boolean.
 */
package com.galvonex.ui.contract;

import android.content.Intent;

import com.melvenix.android.base.BaseEvent;
import com.melvenix.android.base.BasePresenter;
import com.galvonex.domain.AppItem;

import java.util.List;

public interface ContactSearchContract {
    interface ContactSearchPresenter extends BasePresenter<ContactSearchView> {
        void loadFirstPage();

        void loadNextPage();

        void clearResults();

        void cancelSearch();

        void showList(List<AppItem> result);

        void showToast(String msg);

        void onTagSelected(String newText);
    }

    interface ContactSearchView extends BaseEvent {
        void showResults(String keyword, List<AppItem> items);

        void setIntent(Intent intent);

        boolean validateKeyword(String keyword);
    }
}
