/*
 * Drives a search screen for choosing people or groups. Its options come from the launching
 * intent, or from a local-search default, and typed keywords go to a presenter. Results come back
 * through onSearchResult into the list adapter. Persons selected earlier arrive through the
 * ObjectHolder2 singleton, and the final selection leaves the same way. Calls to finish() go
 * through finishSelection, which sets the result before calling the base finish. When only
 * subordinates may be picked, each tick is first checked with the server through
 * IsSubPersonRequest, and EventBus "more" events can narrow the searched categories.
 */
package com.galvonex.search.forwardingselect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ObjectHolder2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.common.util.NetworkTipUtils;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.common.util.ThreadUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.search.SearchItemClickListener;
import com.galvonex.search.SearchListLoader;
import com.galvonex.search.SearchParam;
import com.galvonex.search.SearchResultAdapter;
import com.galvonex.search.base.SearchActivityCallback;
import com.galvonex.search.base.SearchContract;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.file.FileItem;
import com.galvonex.search.home.event.SearchEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchCommonActivity extends SwipeBackActivity implements
        SearchActivityCallback, SearchContract.SearchView {
    /**
     * Persons already selected when the screen opened, filled from ObjectHolder2 in initListView;
     * the same list reference is given to the result adapter and to the selection panel.
     */
    private List<PersonDetail> personList;

    private SearchParam searchParam;

    /**
     * Set from outside through setPresenter or bindPresenter; the text watcher and searchMore call
     * it without a null check, so it must be set before the user types.
     */
    private SearchContract.SearchPresenter presenter;

    private LoadingFooter loadingFooter;
    private ListView mListView;
    private View mEmptyView;
    private TextView searchingText;
    private EditText searchEdit;
    private ImageView clearButton;
    private TextView cancelButton;
    private View searchBox;

    /**
     * Lets onDestroy unregister only a receiver that was actually registered.
     */
    private boolean receiverRegistered = false;
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasting this action closes the screen; the finish() below is the overridden
            // one, so finishSelection replaces the RESULT_OK set here with its own result.
            if ("please_finish_yourself".equals(intent.getAction())) {
                if (!isFinishing()) {
                    SearchCommonActivity.this.setResult(RESULT_OK);
                    SearchCommonActivity.this.finish();
                }
            }
        }
    };

    private SearchListLoader searchTask;
    private SearchResultAdapter adapter;
    /**
     * Created in initSelectAdapter after personList exists; onPersonChecked and finishSelection
     * skip selection work while it is null.
     */
    private ForwardingSelectPanel selectAdapter;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.searchBtn:
                    // Cancel closes through the overridden finish(), so the current selection is
                    // still handed back.
                    SearchCommonActivity.this.finish();
                    break;
                case R.id.search_header_clear:
                    searchEdit.setText("");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void resetSearch() {
        // Visibility changes are posted to the views' queues so they run on the UI thread, while
        // the adapter reset below happens at once.
        searchingText.post(new Runnable() {
            @Override
            public void run() {
                searchingText.setVisibility(View.VISIBLE);
            }
        });
        mEmptyView.post(new Runnable() {
            @Override
            public void run() {
                mEmptyView.setVisibility(View.GONE);
            }
        });
        adapter.reset();
        mListView.setSelection(0);
        // Only remote searches page, so only they switch the footer to Loading; local search
        // leaves it at TheEnd, which keeps the scroll listener from asking for more.
        if (!searchParam.isLocalSearch()) {
            loadingFooter.setState(LoadingFooter.State.Loading);
        }
    }

    /**
     * Casts the untyped argument; anything other than a SearchContract.SearchPresenter throws
     * ClassCastException.
     */
    public void bindPresenter(Object pr) {
        setPresenter((SearchContract.SearchPresenter) pr);
    }

    @Override
    public void onSuggestResults(List<SearchInfo> data, String keyword) {
    }

    private void startSearchTask() {
        // The loader receives the current searchParam, so initSearchParam must have run first.
        searchTask = new SearchListLoader(this, searchParam);
        searchTask.start();
    }

    private void initSearchParam() {
        // A SearchParam passed by the caller wins; the defaults below apply only when the intent
        // carries none.
        searchParam = getIntent().getParcelableExtra("search_param");
        if (searchParam != null) {
            return;
        }
        // Default: local search over colleagues and external persons, with groups shown.
        searchParam = new SearchParam();
        searchParam.setSearchPerson(true);
        searchParam.setSearchExtPerson(true);
        searchParam.setSearchType(10);
        searchParam.setLocalSearch(true);
        searchParam.setShowGroups(true);
    }

    private void initView() {
        searchBox = findViewById(R.id.search_common_searchbox);
        mEmptyView = findViewById(R.id.search_common_noresult);
        mListView = (ListView) findViewById(R.id.search_listview);
        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        cancelButton = (TextView) findViewById(R.id.searchBtn);
        clearButton = (ImageView) findViewById(R.id.search_header_clear);
        searchBox.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        // The list starts hidden and appears once the adapter holds rows, through
        // updateListVisibility or onSearchResult.
        mListView.setVisibility(View.GONE);
        cancelButton.setText(R.string.btn_cancel);
        cancelButton.setVisibility(View.VISIBLE);
        searchingText = (TextView) findViewById(R.id.tv_searching);
        searchingText.setVisibility(View.GONE);
        initListView();
        initFooter();
    }

    private void initFooter() {
        loadingFooter = new LoadingFooter(this);
        // The footer is added as non-selectable; starting at TheEnd disables load-more until
        // resetSearch or onFooterStateChanged changes it.
        mListView.addFooterView(loadingFooter.getView(), null, false);
        loadingFooter.setState(LoadingFooter.State.TheEnd);
    }

    private void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("please_finish_yourself");
        registerReceiver(finishReceiver, filter);
        receiverRegistered = true;
    }

    private void initListView() {
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list hides the keyboard; returning false lets the list still handle
                // scrolling and clicks.
                if (NetworkTipUtils.isSoftInputShowing(SearchCommonActivity.this)) {
                    NetworkTipUtils.hideSoftInput(SearchCommonActivity.this);
                }
                return false;
            }
        });
        adapter = new SearchResultAdapter(this, searchParam);
        personList = new ArrayList<>();
        // The caller leaves the earlier selection in the shared holder; anything that is not a
        // List is ignored.
        Object holder = ObjectHolder2.getInstance().getObject();
        if (holder instanceof List) {
            List<PersonDetail> data = (List<PersonDetail>) holder;
            if (data != null) {
                personList.addAll(data);
            }
        }
        // Cleared right after reading so a later screen does not pick up the same object;
        // finishSelection puts the new selection back.
        ObjectHolder2.getInstance().clear();
        adapter.setSelectedPersons(personList);
        mListView.setAdapter(adapter);
    }

    private void addSearchTextWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so whitespace-only input counts as empty and takes the reset branch.
                String text = s.toString().trim();
                searchParam.setKeyWord(text);
                // Runs before the search, so the list shows or hides based on rows already in the
                // adapter.
                updateListVisibility();
                // A non-empty keyword starts a search; clearing the text re-enables all
                // categories, undoing any narrowing from searchMore, hides the progress and empty
                // views and empties the adapter.
                if (text.length() > 0) {
                    presenter.searchKeyword(text);
                } else {
                    //重置参数
                    resetSearchParam();
                    searchingText.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.GONE);
                    presenter.setHistoryShown(false);
                    adapter.reset();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Uses the untrimmed text, so spaces alone still show the clear button.
                if (searchEdit.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

    }

    private void initSelectAdapter() {
        // Receives the same personList as the adapter, so both start from the caller's earlier
        // selection.
        selectAdapter = new ForwardingSelectPanel(this, searchParam, personList);
    }

    // 重新启用全部搜索类别
    private void resetSearchParam() {
        searchParam.setSearchPerson(true);
        searchParam.setSearchExtPerson(true);
        searchParam.setSearchGroup(true);
        // The widened condition goes to both presenter and adapter so they filter by the same
        // categories.
        presenter.setCondition(searchParam);
        adapter.setSearchCondition(searchParam);
    }

    @Override
    public void onPageResult(int result, Intent data) {
        // Only records the result; the screen stays open.
        setResult(result, data);
    }

    @Override
    public void onIntentSelected(Intent data) {
        setResult(RESULT_OK, data);
        // Calls the base finish directly so finishSelection does not overwrite the result just
        // set.
        super.finish();
    }

    protected void bindListeners() {
        clearButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        //监听键盘给回车
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 回车键
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Hides the keyboard on key down only; returning false leaves Enter to its
                    // default handling.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (NetworkTipUtils.isSoftInputShowing(SearchCommonActivity.this)) {
                            NetworkTipUtils.hideSoftInput(SearchCommonActivity.this);
                        }
                    }
                }
                return false;
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                //本地搜索不需要加载更多
                if (searchParam.isLocalSearch()) {
                    return;
                }

                //如果没有网络
                if (!NetworkUtils.isConnected()) {
                    return;
                }
                if (searchParam == null) {
                    return;
                }
                //正在加载页面状态
                if (loadingFooter.getState() == LoadingFooter.State.Loading
                        || loadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }

                // Fires when the last row is visible and the list holds more than header and
                // footer; e.g. no header, one footer, 11 items, first visible 3, 8 visible: 3 + 8
                // = 11 >= 11, and 11 is neither 0 nor 1, so it proceeds.
                if (firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount != 0
                        && totalItemCount != mListView.getHeaderViewsCount()
                        + mListView.getFooterViewsCount()
                        ) {
                    // getCount includes the footer, so with one footer this needs at least nine
                    // result rows.
                    if (mListView.getCount() >= 10) {

                        final FileItem file = new FileItem(
                                searchParam.getKeyWord());
                        presenter.showFileResult(file);

                        // Loading blocks further triggers from this listener until
                        // onFooterStateChanged moves the footer out of that state.
                        loadingFooter.setState(LoadingFooter.State.Loading);
                    }
                }
            }
        });
        SearchItemClickListener searchItemClickListener = new SearchItemClickListener(
                this, adapter, searchParam);
        mListView.setOnItemClickListener(searchItemClickListener);

    }

    @Override
    public synchronized void onSearchResult(int searchArea,
                                            List<SearchInfo> data, String keyword, boolean hasApp) {

        if (isFinishing()) {
            return;
        }

        // Results can arrive before initListView has created the adapter; they are dropped then.
        if (adapter == null) {
            return;
        }
        searchingText.setVisibility(View.GONE);

        // An empty batch shows the empty view only while the adapter has no rows, so it never
        // hides earlier results; a non-empty batch is appended.
        if ((data == null || data.size() <= 0)) {
            if (adapter.getCount() <= 0) {
                mEmptyView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }

        } else {
            adapter.appendData(data, false);
            adapter.notifyDataSetChanged();
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setPresenter(SearchContract.SearchPresenter presenter) {
        this.presenter = presenter;
    }

    protected void updateListVisibility() {
        if (adapter != null && adapter.getCount() > 0) {
            mListView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFooterStateChanged(LoadingFooter.State state) {
        if (isFinishing()) {
            return;
        }
        if (loadingFooter == null) {
            return;
        }
        //本地搜索不更新Footer状态
        if (searchParam.isLocalSearch()) {
            return;
        }
        // For remote searches the presenter drives the footer, which also releases the Loading
        // lock set by the scroll listener.
        loadingFooter.setState(state);
    }

    @Override
    public void onPersonChecked(PersonDetail p2, boolean remove) {
        if (selectAdapter == null) {
            return;
        }
        // In subordinate-only mode the tick waits for the server's answer and is dropped if the
        // request fails.
        if (searchParam != null && searchParam.isSubordinateOnly()) {
            checkSubPersonAndSelect(p2, remove);

        } else {
            selectAdapter.selectPerson(p2, remove);
        }
    }

    private void checkSubPersonAndSelect(final PersonDetail p2, final boolean remove) {
        IsSubPersonRequest request = new IsSubPersonRequest(new Response.ResponseCallback<Boolean>() {
            @Override
            protected void onSuccess(Boolean data) {
                handleIsSub(data);
            }

            @Override
            protected void onFail(NetworkException error) {
                Toast.makeText(SearchCommonActivity.this, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            protected void handleIsSub(Boolean isSub) {
                // A false "isSub", including a missing field parsed as false, shows the
                // no-permission toast instead of selecting.
                if (isSub) {
                    selectAdapter.selectPerson(p2, remove);
                } else {
                    Toast.makeText(SearchCommonActivity.this,
                            SearchCommonActivity.this.getString(R.string.contact_error_concern_no_permission),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Must be set before enqueueing, because getPureJSON reads personId when the body is
        // built.
        request.setPersonId(p2.id);
        NetworkManager.getInstance().enqueue(request);
    }


    public void finishSelection(boolean confirm) {
        // Multi-select mode always returns RESULT_OK with an intent, even when nothing is
        // selected.
        if (searchParam != null && searchParam.isSelectMode() && !searchParam.isSingleSelect()) {
            Intent intent = new Intent();
            if (selectAdapter != null) {
                // The selection goes into the shared holder that initListView emptied, alongside
                // the result intent.
                ObjectHolder2.getInstance().setObject(selectAdapter.getSelectedPersons());
            }
            if (confirm) {
                // On confirm, subordinate-only mode just flags the end of selection, while other
                // modes replace the intent with the one built from the forward data.
                if (searchParam.isSubordinateOnly()) {
                    intent.putExtra("intent_is_confirm_to_end", true);
                } else {
                    intent = ActivityIntentTools.checkCheckInThenOpen(this,
                            searchParam.getForwardData());
                }
            }
            setResult(RESULT_OK, intent);
        } else {
            Intent intent = null;
            // Otherwise an intent with "selectGroups" is returned only when at least one person is
            // selected, else RESULT_OK with a null intent.
            if (selectAdapter != null && !CollectionUtils2.isEmpty(selectAdapter.getSelectedPersons())) {
                ObjectHolder2.getInstance().setObject(
                        selectAdapter.getSelectedPersons());
                // This intent is passed to setResult along with the holder object.
                intent = new Intent();
                intent.putExtra("selectGroups", true);
            }
            setResult(RESULT_OK, intent);
        }
        // The base finish is needed because this class's finish() leads here; calling finish()
        // would recurse.
        super.finish();
    }

    @Override
    public void finish() {
        // Each plain finish(), including cancel and the finish broadcast, returns the selection
        // without confirming.
        finishSelection(false);
    }

    public void setSelectedIds(List<String> ids) {
        if (adapter != null) {
            // Does nothing before initListView has created the adapter.
            adapter.setSelectedIds(ids);
        }
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_search_common);

        setStatusBarDefault();

        //入参的初始化只能在init UI之前
        initSearchParam();

        initView();

        // Needs the views and adapter created by initView.
        bindListeners();

        addSearchTextWatcher();

        startSearchTask();

        // Needs personList, which initListView filled during initView.
        initSelectAdapter();

        registerFinishReceiver();
        // Shows the keyboard 350 ms after creation, on the main handler.
        ThreadUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NetworkTipUtils.showSoftInput(SearchCommonActivity.this);
            }
        }, 350);

        // Registration enables searchMore; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Restores the presenter's history flag that clearing the search text turned off.
            presenter.setHistoryShown(true);
        }
        if (receiverRegistered) {
            // Unregister failures are swallowed so destruction still reaches the EventBus
            // unregister.
            try {
                unregisterReceiver(finishReceiver);
            } catch (Exception e) {
            }
        }
        receiverRegistered = false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        if (NetworkTipUtils.isSoftInputShowing(SearchCommonActivity.this)) {
            NetworkTipUtils.hideSoftInput(SearchCommonActivity.this);
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void searchMore(SearchEvent event) {
        // Offline, the event is dropped with a toast and the categories stay unchanged.
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(this, R.string.search_toast_tips_net_available, Toast.LENGTH_SHORT).show();
            return;
        }
        // Each "more" event narrows the search to one category: 210 groups only, 140 external
        // persons only, 120 colleagues only. Other types keep the current flags.
        switch (event.searchType) {
            case SearchInfo.SEARCHTYPE_CHAT:
                searchParam.setSearchPerson(false);
                searchParam.setSearchExtPerson(false);
                searchParam.setSearchGroup(true);
                break;
            case SearchInfo.SEARCHTYPE_EXT_PERSON:
                searchParam.setSearchPerson(false);
                searchParam.setSearchExtPerson(true);
                searchParam.setSearchGroup(false);
                break;
            case SearchInfo.SEARCHTYPE_CONTACT:
                searchParam.setSearchPerson(true);
                searchParam.setSearchExtPerson(false);
                searchParam.setSearchGroup(false);
                break;
        }
        // The narrowed condition goes to both presenter and adapter, then a file result for the
        // current keyword is requested, the same call the scroll listener uses to load more.
        presenter.setCondition(searchParam);
        adapter.setSearchCondition(searchParam);

        FileItem file = new FileItem(searchParam.getKeyWord());
        presenter.showFileResult(file);
    }


}
