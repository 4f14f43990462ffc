/*
 * Shows a paged list of chat messages for one group or person, driven by a SearchParam passed in
 * the intent under "search_param". onCreate reads the param, builds the list, the adapter and a
 * footer whose state gates paging, starts a SearchListLoader and runs the first search through the
 * presenter. Results arrive in onSearchResult, where they are appended and visibility switches
 * between the list and the empty view. The scroll listener asks for the next page when the last
 * row is visible, the footer is neither Loading nor TheEnd, the network is up and the list holds
 * at least 10 items.
 */
package com.galvonex.search.groupchat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.LoadingFooter;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.res.search.R;
import com.galvonex.search.SearchItemClickListener;
import com.galvonex.search.SearchListLoader;
import com.galvonex.search.SearchParam;
import com.galvonex.search.SearchResultAdapter;
import com.galvonex.search.base.SearchContract;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.file.FileItem;

import java.util.List;

/**
 * Description: 更多群聊消息记录
 */
public class SearchGroupChatRecordMoreActivity extends SwipeBackActivity
        implements SearchContract.SearchView {

    private View mEmptyView;
    private ListView mListView;
    /**
     * The footer state also controls paging: both Loading and TheEnd stop the scroll listener from
     * requesting more.
     */
    private LoadingFooter loadingFooter;
    /**
     * This is null only when the intent lacks the extra, in which case the activity finishes.
     */
    private SearchParam searchParam;// 搜索参数
    private SearchListLoader searchLoader;
    private SearchContract.SearchPresenter presenter;
    private SearchResultAdapter resultAdapter;

    private void startLoader() {
        searchLoader = new SearchListLoader(this, searchParam);
        searchLoader.start();
    }

    private void readSearchParam() {
        // Without this extra the activity shows a tip and finishes; onCreate returns right after
        // this call in that case.
        searchParam = getIntent().getParcelableExtra("search_param");
        if (searchParam == null) {
            Toast.makeText(this, R.string.search_tips_ext1, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void addLoadingFooter() {
        loadingFooter = new LoadingFooter(SearchGroupChatRecordMoreActivity.this);
        // The footer is added as a non-selectable row, so it counts in getFooterViewsCount, which
        // the scroll check takes into account.
        mListView.addFooterView(loadingFooter.getView(), null, false);
        // It starts at TheEnd, so scrolling cannot request pages until search() and later footer
        // updates change the state.
        loadingFooter.setState(LoadingFooter.State.TheEnd);
    }

    private void setupAdapter() {
        resultAdapter = new SearchResultAdapter(SearchGroupChatRecordMoreActivity.this, searchParam);
        mListView.setAdapter(resultAdapter);
    }

    private void initView() {
        mEmptyView = findViewById(R.id.search_common_noresult);
        mListView = findViewById(R.id.search_listview);

        mEmptyView.setVisibility(View.GONE);// 先隐藏空提醒
        mListView.setVisibility(View.GONE);// 先隐藏列表

        setupAdapter();
        addLoadingFooter();
    }

    private void search() {
        FileItem fileItem;
        String keyWord = searchParam.getKeyWord();

        // With no group id the item is built from the keyword alone; with one, the four-argument
        // form is used with two empty strings and true.
        if (TextUtils.isEmpty(searchParam.getGroupId())) {
            fileItem = new FileItem(keyWord);
        } else {
            fileItem = new FileItem(keyWord, "", "", true);
        }
        // This dereferences presenter, so setPresenter or bindPresenter must already have been
        // called.
        presenter.showFileResult(fileItem);// 直接执行搜索
        // The footer is set to Loading right after the request, so the scroll listener cannot send
        // a second request for the same page.
        loadingFooter.setState(LoadingFooter.State.Loading);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setRightBtnStatus(View.INVISIBLE);
        // This reads searchParam, so it only works after readSearchParam; the title falls back to
        // the person name when the group name is empty.
        titleBar.setTopTitle(!TextUtils.isEmpty(searchParam.getGroupName()) ? searchParam.getGroupName() : searchParam.getPersonName());
    }

    protected void setupScrollListener() {

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Each check returns early, so no request is made while offline, without a param,
                // or while loading or finished.
                if (!NetworkUtils.isConnected())
                    return;

                if (searchParam == null) {
                    return;
                }

                if (loadingFooter.getState() == LoadingFooter.State.Loading
                        || loadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }

                // Example: with 1 footer, 12 rows and 13 items in total, seeing the last item
                // triggers a load. A total equal to the header plus footer count means only
                // decorations are present. getCount includes the footer, so 9 data rows plus the
                // footer make 10 and pass.
                if ((firstVisibleItem + visibleItemCount) >= totalItemCount
                        && totalItemCount != 0
                        && totalItemCount != mListView.getHeaderViewsCount()
                        + mListView.getFooterViewsCount() && (mListView.getCount() >= 10)) {
                    search();
                }
            }
        });

        // Item clicks use the same adapter and param as the list.
        SearchItemClickListener itemClickListener = new SearchItemClickListener(this, resultAdapter, searchParam);
        mListView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public synchronized void onSearchResult(int searchType, List<SearchInfo> list, String relQueryWord, boolean noMore) {

        // Results that arrive after finish() are dropped.
        if (isFinishing()) {
            return;
        }

        if (resultAdapter != null) {
            // A null list leaves visibility unchanged; an empty list still runs the check and
            // shows the empty view when nothing was appended earlier.
            if (list != null) {
                resultAdapter.appendData(list, true);
                if (resultAdapter.getCount() <= 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onSuggestResults(List<SearchInfo> list, String relQueryWord) {
    }

    @Override
    public void setPresenter(SearchContract.SearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void resetSearch() {
        // This clears the rows, scrolls to the top and marks the footer Loading, so no page
        // request fires until the footer state changes again.
        resultAdapter.reset();
        mListView.setSelection(0);
        loadingFooter.setState(LoadingFooter.State.Loading);
    }

    public void bindPresenter(Object presenter) {
        // The cast is unchecked; any object that is not a SearchPresenter throws
        // ClassCastException.
        setPresenter((SearchContract.SearchPresenter) presenter);
    }

    protected void updateListVisibility() {
        // For an empty search the list keeps its current visibility, which is hidden after
        // initView.
        if (searchParam.isEmptySearch()) {
            return;
        }
        if (resultAdapter != null && resultAdapter.getCount() > 0) {
            mListView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFooterStateChanged(LoadingFooter.State state) {
        if (isFinishing())
            return;
        if (loadingFooter != null) {
            loadingFooter.setState(state);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fag_search_groupmsgs_more);

        // This must come first, because every later step reads searchParam.
        readSearchParam();
        if (searchParam == null) {
            return;
        }

        initActionBar(this);

        initView();

        setupScrollListener();

        startLoader();

        updateListVisibility();

        // The first request also sets the footer to Loading, which keeps scrolling from requesting
        // again until the footer state is updated.
        search();

    }
}
