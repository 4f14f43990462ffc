/*
 * Base screen for one search tab: it turns typed text into debounced keyword searches, sends them
 * to the presenter, and lays out the results, the empty page and the search history. Input reaches
 * afterTextChanged and goes through a 500 ms RxJava debounce into doSearch, then search, then
 * presenter.searchKeyword. The presenter answers through onSearchResult or onSuggestResults, which
 * fill the shared SearchBaseAdapter. refreshCount and completeCount count result callbacks in one
 * round, so the empty page and the jump to pendingSearchType happen only after the last expected
 * one. The adapter, click listener and history presenter all share the same searchCondition
 * object, so setters called on it here are seen by all of them.
 */
package com.galvonex.search.base;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.TextResources;
import com.galvonex.common.util.NetworkTipUtils;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.common.util.ViewUtils;
import com.galvonex.log.Logger;
import com.galvonex.module.search.R;
import com.galvonex.search.SearchItemClickListener;
import com.galvonex.search.SearchListLoader;
import com.galvonex.search.SearchParam;
import com.galvonex.search.SearchResultAdapter;
import com.galvonex.search.all.cache.EsPageIndexHolder;
import com.galvonex.search.all.history.NewSearchHistoryAdapter;
import com.galvonex.search.all.history.SearchHistoryPresenter;
import com.galvonex.search.all.history.SearchHistoryView;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.file.FileItem;
import com.galvonex.search.file.model.FileSearchModel;
import com.galvonex.search.home.SearchMainActivity;
import com.galvonex.search.home.event.EditTextEvent;
import com.galvonex.search.home.event.SearchResetEvent;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 搜索基类
 */
public abstract class SearchBaseFragment extends KDBaseFragment
        implements SearchInputWatcher, SearchContract.SearchView, SearchHistoryView {
    protected View rootView;
    protected TextView feedbackText, noResultText;
    protected ViewStub historyStub;
    protected View historyLayout;
    protected TextView searchingText;
    protected View loadingView;
    /**
     * 搜索结果Adapter
     */
    protected SearchBaseAdapter adapter;
    /**
     * 加载更多
     */
    protected boolean loadMoreEnabled = true;
    /**
     * 下拉刷新
     */
    protected boolean refreshEnabled = false;
    /**
     * 关键词
     */
    protected String keyword;
    /**
     * Compared with 0, 1 and 3 in onSearchResult and updateLimitFlag to choose how empty results
     * and contact batches are handled.
     */
    protected int mPosition;
    protected SearchListLoader searchHelper;
    protected ListView mListView;
    protected boolean userVisible;
    protected SearchParam searchCondition;
    protected View mEmptyView;
    /**
     * 标记执行完成的次数
     */
    protected volatile int completeCount = 1;
    /**
     * 只有当这个变量和completeCount一致时，才执行定位
     */
    protected AtomicInteger refreshCount = new AtomicInteger(1);
    /**
     * Set to the size of the last suggestion batch in onSuggestResults.
     */
    protected int resultCount = 0;
    /**
     * A search type to scroll to once a round completes. It holds the value -100 while nothing is
     * pending. Static fields are initialised before instance fields, so the value read here is
     * already -100.
     */
    public int pendingSearchType = defaultSearchType;
    public static int defaultSearchType = -100;
    /**
     * True while the current batch is contact or recent-contact results on position 0 or 1; it
     * decides how onSearchResult appends.
     */
    private AtomicBoolean limitReached = new AtomicBoolean(false);
    protected SearchContract.SearchPresenter presenter;
    /** RxJava 关键词输入发射器 */
    private Emitter<Editable> keywordEmitter;
    /**
     * Kept so onDetach can stop the debounce stream.
     */
    private Disposable keywordDisposable;
    private SearchHistoryPresenter historyHelper;
    private NewSearchHistoryAdapter historyAdapter;

    @Override
    public void setPresenter(SearchContract.SearchPresenter presenter) {
        this.presenter = presenter;
    }

    protected int getLayoutId() {
        return R.layout.fag_search_tab_common;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The first call builds the debounce stream and seeds it with this text. Later calls only push
     * into the stored emitter, so one stream serves all typing until onDetach clears it.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (null != keywordEmitter) {
            keywordEmitter.onNext(s);
        } else {
            startKeywordDebounce(s);
        }
    }

    /**
     * With subscribeOn on the trampoline scheduler, the subscribe block runs at once on the
     * calling thread, so keywordEmitter is set before the first afterTextChanged returns. debounce
     * lets through only the last text after 500 ms with no new input, and observeOn moves handling
     * onto the main thread because it touches views.
     */
    private void startKeywordDebounce(Editable initialText) {
        //用RX对关键词输入做500ms缓冲
        keywordDisposable = Observable.create(new ObservableOnSubscribe<Editable>() {
            @Override
            public void subscribe(ObservableEmitter<Editable> emitter) {
                keywordEmitter = emitter;
                if (null != initialText) {
                    keywordEmitter.onNext(initialText);
                }
            }
        }).debounce(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object keyword) throws Exception {
                                handleKeyword((Editable) keyword);
                            }

                            private void handleKeyword(Editable s) {
                                // Nothing happens before searchHelper is assigned.
                                if (searchHelper == null) return;

                                // A cleared field resets the tab state and hides the history index
                                // tip. The keyword then becomes empty, so no search follows.
                                if (s.length() == 0) {
                                    onInputCleared();
                                    clearKeyword();
                                    if (SearchBaseFragment.this.presenter != null) {
                                        SearchBaseFragment.this.presenter.setHistoryShown(false);
                                    }
                                }

                                // Text of only spaces has length above zero, so it skips the clear
                                // branch, trims to empty and starts no search.
                                keyword = s.toString().trim();
                                // Hidden tabs only record the keyword. setUserVisibleHint searches
                                // when the tab is shown.
                                if (userVisible) {
                                    Logger.d("SearchBase", "position = " + mPosition + " currentKeyword = " + keyword);
                                    Logger.d("SearchBase", "actionTextChangedSearch currentTimeMillis = " + System.currentTimeMillis());
                                    if (!TextUtils.isEmpty(keyword)) {
                                        //关键词改变，进行关键词搜索
                                        doSearch();

                                    }
                                }
                            }
                        });
    }

    protected abstract void onInputCleared();

    protected void onKeywordChanged(String keyword){};

    /**
     * Runs before each search; results and history are hidden until the presenter answers.
     */
    private void resetResultView() {
        updateEmptyState();
        setResultVisibility(View.GONE);
        if (historyLayout != null) {
            historyLayout.setVisibility(View.GONE);
            if (historyStub != null)
                historyStub.setVisibility(View.GONE);
        }
    }

    private void doSearch() {
        resetResultView();
        onKeywordChanged(keyword);
        search(keyword);
    }

    protected abstract void initView();

    @Override
    public NewSearchHistoryAdapter getAdapter() {
        return historyAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Views are built only once and rootView is cached, so a later call returns the same tree.
        // initHistoryView runs last, so historyLayout is still null when initListView calls
        // setResultVisibility, and history visibility is not touched then.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), null);
            initView();
            initEmptyView(rootView);
            initListView(rootView);
            initHistoryView(rootView);
        }
        return rootView;
    }

    /**
     * 装载搜索结果
     */
    @Override
    public synchronized void onSearchResult(int searchType, List<SearchInfo> infoList, String _keyword, boolean totalOver) {
        // Results that arrive after the activity is finishing are dropped.
        if (getActivity() == null || getActivity().isFinishing()) return;
        // Stale results for a cleared keyword are ignored, except on position 3.
        if (TextUtils.isEmpty(keyword) && mPosition != 3) return;

        // On positions other than 0 and 3, an empty batch clears the load-more flag on rows
        // already shown of that type.
        boolean isResultEmpty = mPosition != 0 && mPosition != 3 && (infoList == null || infoList.size() <= 0);
        if (isResultEmpty) {
            resetLoadMore(searchType);
        }

        Logger.d("asos", "searchType = " + searchType + " refreshCallCount count :" + refreshCount.get());
        refreshCount.incrementAndGet();

        // Example with completeCount 1: the count goes from 1 to 2, passes 1 and is set back to 1.
        // It then equals completeCount, so each single result counts as a complete round.
        if (refreshCount.intValue() > completeCount) {
            refreshCount.set(1);
        }
        if (adapter != null) {

            // The limit flag is worked out again for every non-empty batch. Contact batches on
            // positions 0 and 1 are appended without the adapter's own refresh, and the redraw is
            // requested here instead.
            if (infoList != null && infoList.size() > 0) {
                updateLimitFlag(searchType);
                if (limitReached.get()) {
                    adapter.appendData(infoList, false);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.appendData(infoList, true);
                }

            }
            scrollToSearchType();
            //刷新计数与完成次数一致且没有结果时显示空页面
            final boolean empty = refreshCount.get() == completeCount && adapter.getCount() <= 0;
            if (empty) {

                String tip;
                // The no-result tip names the keyword the presenter sent back when there is one;
                // otherwise a generic message is used.
                if (!TextUtils.isEmpty(_keyword)) {
                    tip = TextResources.formatString(R.string.search_main_no_result_tips, new Object[]{_keyword});
                } else {
                    tip = TextResources.getString(R.string.search_main_no_related_results);
                }
                noResultText.setText(tip);

                mEmptyView.setVisibility(View.VISIBLE);
                setResultVisibility(View.GONE);
                searchingText.setVisibility(View.GONE);
            } else if (adapter.getCount() > 0) {
                searchingText.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
                setResultVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Runs only when a type is pending and the round is complete. It selects the first row of that
     * type, and then clears the pending type even when no row matched, so a later round never
     * jumps.
     */
    private void scrollToSearchType() {
        //设置初始化位置信息
        if (pendingSearchType != defaultSearchType && refreshCount.get() == completeCount) {
            final List<SearchInfo> infoList = adapter.getDataList();
            for (int i = 0; i < infoList.size(); i++) {
                if (infoList.get(i).searchType == pendingSearchType) {
                    mListView.setSelection(i);
                    pendingSearchType = defaultSearchType;
                    break;
                }
            }
            //不论做没做都重置
            pendingSearchType = defaultSearchType;
        }
    }

    /**
     * The flag is cleared first, then set only for contact or recent-contact types on position 0
     * or 1.
     */
    private void updateLimitFlag(int searchType) {
        limitReached.set(false);
        if (searchType == SearchInfo.SEARCHTYPE_CONTACT
                || searchType == SearchInfo.SEARCHTYPE_RECENT_CONTACT) {
            if (mPosition == 0 || mPosition == 1) {
                limitReached.set(true);
            }
        }
    }

    /**
     * Edits rows in place through the adapter's live list, then redraws.
     */
    private void resetLoadMore(int searchType) {
        if (adapter != null) {
            if (adapter.getDataList() != null && adapter.getCount() > 0) {
                for (SearchInfo info : adapter.getDataList()) {
                    if (info.searchType == searchType) {
                        info.ifNextUpToLimit = false;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected void initListView(View rootView) {
        mListView = rootView.findViewById(R.id.search_listview);
        setResultVisibility(View.GONE);
        // Touching the list hides the network tip. Returning false leaves scrolling and clicks to
        // the list.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() != null && NetworkTipUtils.isShowing(getActivity())) {
                    NetworkTipUtils.hide(getActivity());
                }
                return false;
            }
        });
        // The adapter must be a SearchResultAdapter, because it is cast back to that type to
        // attach it to the list.
        adapter = new SearchResultAdapter(getActivity(), searchCondition);
        mListView.setAdapter((SearchResultAdapter) adapter);
        SearchItemClickListener listener = new SearchItemClickListener(getActivity(), adapter, searchCondition);
        mListView.setOnItemClickListener(listener);


    }

    /**
     * With a condition, history and the empty page swap visibility only while the result list is
     * hidden. With no condition, history is just hidden.
     */
    @Override
    public void setLoadingVisible(boolean show) {
        if (searchCondition != null) {
            if (historyLayout != null && mListView.getVisibility() != View.VISIBLE) {
                historyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                mEmptyView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        } else
            reloadHistory();
    }

    /**
     * The history presenter is attached with this view and the shared condition before the history
     * views exist, so it must not call back into them during attach.
     */
    protected void initHistoryView(View rootView) {
        historyHelper = new SearchHistoryPresenter();
        historyHelper.attach(this, searchCondition);
        historyLayout = ViewUtils.findView(rootView, R.id.search_history_layout);
        ViewUtils.findView(rootView, R.id.clear_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchBaseFragment.this.historyHelper.clearHistory();
            }
        });

        RecyclerView recyclerView = (RecyclerView) ViewUtils.findView(rootView, R.id.search_history_recycler);
        historyAdapter = new NewSearchHistoryAdapter(getActivity());
        // Clicking a history item and touching the history list only hide the network tip here.
        historyAdapter.setOnItemClickListener(new NewSearchHistoryAdapter.HistoryItemClickListener() {
            @Override
            public void onItemClick(View v) {
                if (getActivity() != null && NetworkTipUtils.isShowing(getActivity())) {
                    NetworkTipUtils.hide(getActivity());
                }
            }
        });

        recyclerView.setAdapter(historyAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (getActivity() != null && NetworkTipUtils.isShowing(getActivity())) {
                    NetworkTipUtils.hide(getActivity());
                }
                return false;
            }
        });

    }

    @Override
    public void reloadHistory() {
        if (historyLayout != null) {
            historyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isLocalOnly() {
        return false;
    }

    protected void clearKeyword() {
        if (searchCondition != null) {
            searchCondition.setKeyWord("");
        }
    }

    /**
     * Returns the tab to its idle state: no rows, the empty-tips text, counters set to 0 for the
     * next round, and history reloaded.
     */
    protected void clearView() {
        if (adapter != null) {
            adapter.reset();
        }
        if (rootView != null) {
            setResultVisibility(View.GONE);
            noResultText.setText(R.string.search_main_empty_tips);
            mEmptyView.setVisibility(View.VISIBLE);
            if (searchingText != null) {
                searchingText.setVisibility(View.GONE);
            }
        }
        refreshCount.set(0);
        limitReached.set(false);
        if (historyHelper != null) {
            historyHelper.loadHistories(true);
        }
    }

    public void postEditTextEvent(String text, String extra) {
        EditTextEvent event = new EditTextEvent(text, extra);
        EventBus.getDefault().post(event);
    }

    /**
     * Clears the cached page indexes and the counters before a new round, then shows the searching
     * text. The visibility changes are posted to the views' message queues, so they run on the UI
     * thread after the current work.
     */
    @Override
    public void resetSearch() {
        final EsPageIndexHolder cacher = EsPageIndexHolder.getInstance();
        cacher.release();
        limitReached.set(false);
        refreshCount.set(0);
        if (adapter != null) {
            adapter.reset();
        }
        mListView.setSelection(0);
        searchingText.post(new Runnable() {
            @Override
            public void run() {
                searchingText.setVisibility(View.VISIBLE);
                if (historyLayout != null)
                    historyLayout.setVisibility(View.GONE);
            }
        });
        mEmptyView.post(new Runnable() {
            @Override
            public void run() {
                mEmptyView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The host activity must be a SearchMainActivity, or the cast fails; with no activity the
     * result is null.
     */
    protected String getActivityKeyword() {
        if (getActivity() != null) {
            return ((SearchMainActivity) getActivity()).getSearchKeyword();
        }
        return null;
    }


    /**
     * The result list is shown only when the adapter has rows.
     */
    public void updateEmptyState() {

        boolean visible = adapter != null && adapter.getCount() > 0;
        setResultVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTypeSelected(int queryType) {

        // With no connection, a toast is shown and the type filter is left as it was.
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(mActivity, R.string.search_toast_tips_net_available, Toast.LENGTH_SHORT).show();
            return;
        }

        // In each mode, a matching queryType turns on one search flag and turns off the mode's
        // others. For example, in file mode SEARCHTYPE_WEB_YUN_FILE sets only the doc flag. A
        // queryType that matches nothing leaves the flags unchanged.
        if (searchCondition.isContactMode()) {
            if (queryType == SearchInfo.SEARCHTYPE_CONTACT) {
                searchCondition.setSearchPerson(true);
                searchCondition.setSearchExtPerson(false);
                searchCondition.setSearchDept(false);
            } else if (queryType == SearchInfo.SEARCHTYPE_EXT_PERSON) {
                searchCondition.setSearchPerson(false);
                searchCondition.setSearchExtPerson(true);
                searchCondition.setSearchDept(false);
            } else if (queryType == SearchInfo.SEARCHTYPE_COOPERATION_PERSON) {
                searchCondition.setSearchPerson(false);
                searchCondition.setSearchExtPerson(false);
                searchCondition.setSearchDept(true);
            }
        } else if (searchCondition.isMessageMode()) {
            if (queryType == SearchInfo.SEARCHTYPE_CHAT) {
                searchCondition.setSearchGroup(true);
                searchCondition.setSearchMessage(false);
                searchCondition.setSearchGroupMessage(false);
            } else if (queryType == SearchInfo.SEARCHTYPE_WEB_GROUP_MSG) {
                searchCondition.setSearchGroup(false);
                searchCondition.setSearchMessage(true);
                searchCondition.setSearchGroupMessage(false);
            } else if (queryType == SearchInfo.SEARCHTYPE_WEB_GROUP_MSG_HIT) {
                searchCondition.setSearchGroup(false);
                searchCondition.setSearchMessage(false);
                searchCondition.setSearchGroupMessage(true);
            }
        } else if (searchCondition.isExtraMode()) {
            if (queryType == SearchInfo.SEARCHTYPE_PUBLICACCOUNT) {
                searchCondition.setSearchPublic(true);
                searchCondition.setSearchExtra(false);
                searchCondition.setSearchLink(false);
                searchCondition.setSearchTag(false);
                searchCondition.setSearchCircle(false);
            } else if (queryType == SearchInfo.SEARCH_TYPE_WEB_APP) {
                searchCondition.setSearchPublic(false);
                searchCondition.setSearchExtra(false);
                searchCondition.setSearchLink(true);
                searchCondition.setSearchTag(false);
                searchCondition.setSearchCircle(false);
            } else if (queryType == SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_DOC) {
                searchCondition.setSearchPublic(false);
                searchCondition.setSearchExtra(false);
                searchCondition.setSearchLink(false);
                searchCondition.setSearchTag(true);
                searchCondition.setSearchCircle(false);
            } else if (queryType == SearchInfo.SEARCHTYPE_XT_ROBOT) {
                searchCondition.setSearchPublic(false);
                searchCondition.setSearchExtra(false);
                searchCondition.setSearchLink(false);
                searchCondition.setSearchTag(false);
                searchCondition.setSearchCircle(true);
            }
        } else if (searchCondition.isFileMode()) {
            if (queryType == SearchInfo.SEARCHTYPE_WEB_FILE) {
                searchCondition.setSearchFile(true);
                searchCondition.setSearchDoc(false);
                searchCondition.setSearchEs(false);
            } else if (queryType == SearchInfo.SEARCHTYPE_WEB_YUN_FILE) {
                searchCondition.setSearchFile(false);
                searchCondition.setSearchDoc(true);
                searchCondition.setSearchEs(false);
            } else if (queryType == SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE) {
                searchCondition.setSearchFile(false);
                searchCondition.setSearchDoc(false);
                searchCondition.setSearchEs(true);
            }
        }
        // The updated condition goes to both the presenter and the adapter. File mode reuses the
        // shared FileSearchModel query; other modes wrap the current keyword in a new FileItem.
        presenter.setCondition(searchCondition);
        adapter.setSearchCondition(searchCondition);
        FileItem query = searchCondition.isFileMode() ?
                FileSearchModel.getInstance().getQuery() : new FileItem(searchCondition.getKeyWord());
        presenter.showFileResult(query);
    }

    protected void initEmptyView(View rootView) {
        mEmptyView = ViewUtils.findView(rootView, R.id.search_common_noresult);
        mEmptyView.setVisibility(View.VISIBLE);
        feedbackText = (TextView) ViewUtils.findView(rootView, R.id.search_main_empty_feedback_tv);
        noResultText = (TextView) ViewUtils.findView(rootView, R.id.search_main_no_results_tv);
        searchingText = rootView.findViewById(R.id.search_searching_tv);
        // Tapping the feedback text posts a SearchResetEvent on the default EventBus. The feedback
        // layout itself starts hidden.
        feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SearchResetEvent());
            }
        });
        final View feedbackLayout = ViewUtils.findView(rootView, R.id.search_no_result_feedback_lay);
        feedbackLayout.setVisibility(View.GONE);
    }

    /**
     * The list changes at once, while loadingView follows after 200 ms. History is shown exactly
     * when results are hidden.
     */
    protected void setResultVisibility(final int state) {
        mListView.setVisibility(state);
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    loadingView.setVisibility(state);
                }
            }
        }, 200);
        if (historyLayout != null) {
            if (state == View.VISIBLE) {
                historyLayout.setVisibility(View.GONE);
                if (historyStub != null)
                    historyStub.setVisibility(View.GONE);
            } else {
                historyLayout.setVisibility(View.VISIBLE);
                if (historyStub != null)
                    historyStub.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * The keyword is stored on the shared condition before the presenter is asked, so the adapter
     * and listener that hold the same object see it.
     */
    @Override
    public void search(String keyword) {
        clearKeyword();
        searchCondition.setKeyWord(keyword);
        presenter.searchKeyword(keyword);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // When the tab becomes visible, it searches with the activity's keyword unless that
        // keyword is empty or already the current one.
        if (userVisible) {
            String keyword = getActivityKeyword();
            if (!TextUtils.isEmpty(keyword)) {
                String currentKeyword = searchCondition.getKeyWord();
                if (!TextUtils.isEmpty(currentKeyword) && currentKeyword.equals(keyword)) {
                    //关键词未改变，直接return
                    return;
                }
                // A local-only tab stores the keyword in the condition and in the shared file
                // query, without a network search.
                if (isLocalOnly()) {
                    mEmptyView.setVisibility(View.GONE);
                    //不用联网，直接搜索文件
                    searchCondition.setKeyWord(keyword);
                    FileItem query = FileSearchModel.getInstance().getQuery();
                    query.keyWord = keyword;
                } else
                    search(getActivityKeyword());
            }
        }
    }


    @Override
    public void onSuggestResults(final List<SearchInfo> results, String keyword) {
        if (results != null && results.size() > 0) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    searchingText.setVisibility(View.GONE);
                    adapter.appendData(results, true);
                    mEmptyView.setVisibility(View.GONE);
                    setResultVisibility(View.VISIBLE);
                    resultCount = results.size();
                    mListView.setSelection(0);
                }
            });
        }
    }

    


    @Override
    public void onFooterStateChanged(LoadingFooter.State state) {

    }

    @Override
    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    /**
     * The history list has no footer of its own: with no more history to load, load-more is
     * turned off.
     */
    @Override
    public void showNoMoreFooter() {
        setLoadMoreEnabled(false);
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
    }

    /**
     * The counters and flags are reset and the history tip is restored. The stream is disposed and
     * the emitter is nulled, so the next afterTextChanged builds a new debounce stream.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        refreshCount.set(0);
        limitReached.set(false);
        if (presenter != null) {
            presenter.setHistoryShown(true);
        }
        if (null != keywordDisposable) {
            keywordDisposable.dispose();
        }
        keywordEmitter = null;
    }
}
