/*
 * Pairs a search result presenter and view with no base types; the presenter gets its view through
 * attachView. The presenter searches by keyword with an app kind and a save-history flag, loads
 * pages and handles item clicks. The view toggles empty and loading states, sets the footer, and
 * shows results or history entries.
 */
package com.galvonex.ui.contract;

import com.melvenix.android.ui.view.LoadingFooter;
import com.galvonex.domain.ContactItem;
import com.galvonex.search.entity.SearchHistoryItem;

import java.util.List;

public interface SearchResultContract {
    interface SearchResultPresenter {
        void attachView(SearchResultContract.SearchResultView view);

        void setKeyword(String newText);

        void search(String newText, int appKind, boolean saveHis);

        void loadFirstPage();

        void loadNextPage();

        void onItemClicked(ContactItem item, int position);
    }

    interface SearchResultView {
        void setEmptyViewVisible(boolean show);

        void setLoadingEnabled(boolean enable);

        void showResults(List<ContactItem> result);

        void setFooterState(LoadingFooter.State idle);

        void showSearchEntities(List<SearchHistoryItem> result);
    }
}
