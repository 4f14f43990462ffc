/*
 * Loads search history rows from SearchHistoryManager, filtered by record types chosen from the
 * SearchParam mode, and pushes them into the view's adapter. attach must run first, because it
 * sets the view and filter that every other method reads and then starts the load. Each delivered
 * list is pruned of rows without search info, capped at ten rows, and shown; pruned rows are also
 * deleted from the store in the background. clearHistory wipes the store in all mode, or only the
 * rows now held in other modes, and then empties the adapter on the main thread.
 */
package com.galvonex.search.all.history;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.melvenix.android.util.AnalyticsUtils;
import com.galvonex.room.search.SearchHistory;
import com.galvonex.search.SearchParam;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.history.SearchHistoryManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchHistoryPresenter {
    private SearchHistoryView view;
    private SearchParam filter;
    private List<SearchHistory> histories;

    private void refreshAdapter() {
        view.getAdapter().notifyDataSetChanged();
    }

    public void showHistories(List<SearchHistory> histories, boolean loadMoreEnable) {
        // 删除有问题的记录
        if (histories.size() > 0) {
            Iterator<SearchHistory> it = histories.iterator();
            while (it.hasNext()) {
                SearchHistory h = it.next();
                // Rows whose search info is null are deleted from the store in the background and
                // dropped from this list through the iterator, which avoids a
                // ConcurrentModificationException; the delivered list must therefore be mutable.
                SearchInfo i = (SearchInfo) h.getSearchInfo();
                if (i == null) {
                    deleteHistory(h);
                    it.remove();
                }
            }
        }

        // 最多保留 10 条，多余的从库中删除
        if (histories.size() > 10) {
            // Example: 13 rows delivered means rows 10 to 12 are deleted from the store and only
            // indices 0 to 9 are kept, as a subList view backed by the delivered list.
            deleteHistories(histories.subList(10, histories.size()));
            histories = histories.subList(0, 10);
        }
        this.histories = histories;

        // On an empty list the adapter is emptied as well, so no rows already shown stay behind.
        if (this.histories == null || this.histories.isEmpty()) {
            view.getAdapter().setHistory(new ArrayList<SearchHistory>());
            refreshAdapter();
            view.setLoadMoreEnabled(false);
            return;
        }
        // With at least one row shown, the flag chooses between enabling load-more and showing the
        // no-more footer.
        if (loadMoreEnable) {
            view.setLoadMoreEnabled(true);
        } else {
            view.showNoMoreFooter();
        }
        view.getAdapter().setHistory(histories);
        refreshAdapter();
    }

    public void attach(final SearchHistoryView view, final SearchParam filter) {
        // Starts with an empty list, so clearHistory in a non-all mode does nothing until the
        // first delivery arrives.
        histories = new ArrayList<>();
        this.view = view;
        this.filter = filter;
        loadHistories(true);
    }

    public void deleteHistory(SearchHistory searchHistory) {
        // Runs the removal on the io scheduler without observing its result.
        SearchHistoryManager.INSTANCE.removeHistory(searchHistory).subscribeOn(Schedulers.io()).subscribe();
    }

    public void clearHistory() {
        AnalyticsUtils.trackEvent("search_new_history_delete");
        Observable<Integer> deleteTask;
        // All mode clears every record through clearAll; the other modes delete only the at most
        // ten rows held from the last delivery.
        if (filter.isAllMode()) {
            deleteTask = SearchHistoryManager.INSTANCE.clearAll()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        } else {
            if (histories == null || histories.size() <= 0) {
                return;
            }
            deleteTask = SearchHistoryManager.INSTANCE.deleteHistoriesObservable(histories)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
        }
        deleteTask.subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer result) throws Exception {
                // Skips the UI update when the view is gone or its activity is finishing, since
                // the delete completes asynchronously.
                if (view == null || view.getActivity() == null || view.getActivity().isFinishing()) {
                    return;
                }
                histories.clear();
                view.getAdapter().setHistory(histories);
                refreshAdapter();
                view.setLoadMoreEnabled(false);
            }
        });
    }

    public void deleteHistories(List<SearchHistory> histories) {
        SearchHistoryManager.INSTANCE.deleteHistoriesCompletable(histories)
                .subscribeOn(Schedulers.io()).subscribe();
    }

    public void loadHistories(final boolean loadMoreEnable) {
        // Each mode flag adds its own group of types; all mode adds all four groups, 14 types in
        // total.
        List<Integer> types = new ArrayList<>();
        if (filter.isAllMode() || filter.isExtraMode()) {
            types.add(SearchInfo.SEARCHTYPE_PUBLICACCOUNT);
            types.add(SearchInfo.SEARCH_TYPE_WEB_APP);
            types.add(SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_DOC);
            types.add(SearchInfo.SEARCHTYPE_XT_ROBOT);
        }
        if (filter.isAllMode() || filter.isContactMode()) {
            types.add(SearchInfo.SEARCHTYPE_RECENT_CONTACT);
            types.add(SearchInfo.SEARCHTYPE_CONTACT);
            types.add(SearchInfo.SEARCHTYPE_COOPERATION_PERSON);
            types.add(SearchInfo.SEARCHTYPE_EXT_PERSON);
        }
        if (filter.isAllMode() || filter.isMessageMode()) {
            types.add(SearchInfo.SEARCHTYPE_CHAT);
            types.add(SearchInfo.SEARCHTYPE_WEB_GROUP_MSG);
            types.add(SearchInfo.SEARCHTYPE_WEB_GROUP_MSG_HIT);
        }
        if (filter.isAllMode() || filter.isFileMode()) {
            types.add(SearchInfo.SEARCHTYPE_WEB_FILE);
            types.add(SearchInfo.SEARCHTYPE_WEB_YUN_FILE);
            types.add(SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE);
        }

        // The activity is cast to LifecycleOwner, so it must implement that interface; onChanged
        // may fire again whenever the stored rows change, and each call reruns showHistories.
        SearchHistoryManager.INSTANCE.getHistoryByTypes(types)
                .observe((LifecycleOwner) view.getActivity(), new Observer<List<SearchHistory>>() {
                    @Override
                    public void onChanged(List<SearchHistory> histories) {
                        if (view == null || view.getActivity() == null || view.getActivity().isFinishing()) {
                            return;
                        }
                        showHistories(histories, loadMoreEnable);
                    }
                });
    }
}
