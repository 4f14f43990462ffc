/*
 * Pairs a view and a presenter for searching app messages. The presenter is a BasePresenter of
 * that view. It covers searching, paging by page number with hasMore and loadMore, refresh,
 * cancel, clearing the keyword and the list footer, and it exposes the SearchAppMsgAdapter. The
 * view shows results, empty states and messages.
 */
package com.galvonex.ui.contract;

import com.melvenix.android.base.BaseEvent;
import com.melvenix.android.base.BasePresenter;
import com.melvenix.android.domain.AppMsg;
import com.melvenix.android.domain.AppType;
import com.melvenix.android.ui.view.LoadingFooter;
import com.galvonex.ui.adapter.SearchAppMsgAdapter;

import java.util.List;

public interface AppMsgSearchContract {
    interface AppMsgSearchView extends BaseEvent {
        void showEmptyState(String noConversation, String loadE, boolean b);

        void showSearchResults(AppMsg data);

        void setGroupId(String intentString);

        void showMessages(String s, String basicResult, int errorLevel, boolean curViewState, boolean hasMore);
    }

    interface AppMsgSearchPresenter extends BasePresenter<AppMsgSearchView> {
        SearchAppMsgAdapter getAdapter();

        boolean hasMore();

        void onRefresh();

        void clearKeyword();

        void cancel();

        void setFooterState(LoadingFooter.State idle);

        void search();

        void showResults(List<AppType> result);

        void loadMore();

        void setPage(int page);
    }
}
