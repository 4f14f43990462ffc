/*
 * Runs a search screen for picking forward targets: people, external people and groups. It reads
 * its SearchParam from the launching Intent and seeds the result adapter with people handed over
 * through ObjectHolder2. Typed keywords are trimmed and passed to the presenter, and results come
 * back through onSearchResult. The presenter must be set through setPresenter or bindPresenter
 * before any text is typed, because the text watcher and searchMore use it without a null check.
 * EventBus "search more" events narrow the search to one category. Every exit goes through
 * finishSelecting, apart from onIntentSelected and the finish broadcast, which finish directly.
 */
package com.galvonex.search.forwardingselect;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.galvonex.common.util.NetworkTipUtils;
import com.galvonex.common.util.NetworkUtils;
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

public class SearchForwardingSelectActivity extends SwipeBackActivity
        implements SearchActivityCallback, SearchContract.SearchView {

    private View searchBoxView;
    //关键字搜索
    private SearchContract.SearchPresenter presenter;
    private TextView cancelButton;
    private EditText searchEdit;
    private ImageView clearButton;
    private TextView tipsView;
    private View mEmptyView;
    private ListView mListView;
    private List<PersonDetail> personList;

    private SearchResultAdapter resultAdapter;

    private SearchListLoader searchTask;
    private SearchParam searchParam;
    private boolean receiverRegistered = false;
    /**
     * Closes the screen with RESULT_OK when the "please_finish_yourself" broadcast arrives. It
     * skips this if the screen is already finishing, so finish is not repeated.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("please_finish_yourself".equals(intent.getAction())
                    && !isFinishing()) {
                SearchForwardingSelectActivity.this.setResult(Activity.RESULT_OK);
                SearchForwardingSelectActivity.this.finish();
            }
        }
    };

    /**
     * Starts a SearchListLoader with this activity and the current search parameters. The onCreate
     * order means this runs after the views and listeners exist.
     */
    private void startSearchTask() {
        searchTask = new SearchListLoader(this, searchParam);
        searchTask.start();
    }

    private void readSearchParam() {
        searchParam = getIntent().getParcelableExtra("search_param");
    }


    private void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("please_finish_yourself");
        registerReceiver(finishReceiver, filter);
        receiverRegistered = true;
    }

    private void initList() {
        // 滚动列表,软键盘消失
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the soft keyboard when the list is touched, but only if a view has focus
                // to supply a window token.
                if (getCurrentFocus() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles item clicks.
                return false;
            }
        });

        resultAdapter = new SearchResultAdapter(this, searchParam);
        // The already selected people are passed over through the ObjectHolder2 singleton
        // (unchecked cast). They are copied into a new list, and the holder is then cleared so a
        // later screen does not reuse stale data. A null holder value gives an empty selection.
        List<PersonDetail> selectedList = (List<PersonDetail>) ObjectHolder2
                .getInstance().getObject();
        personList = new ArrayList<PersonDetail>();
        if (selectedList != null)
            personList.addAll(selectedList);
        ObjectHolder2.getInstance().clear();

        resultAdapter.setSelectedPersons(personList);
        mListView.setAdapter(resultAdapter);
    }

    private void bindSearchWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                String content = searchEdit.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means "  abc " searches for "abc". A keyword of only spaces becomes
                // empty and takes the reset branch instead.
                String keyword = s.toString().trim();
                searchParam.setKeyWord(keyword);
                // The list is shown or hidden based on the current adapter count before a new
                // search runs.
                updateListVisibility();

                if (keyword.length() > 0) {
                    tipsView.setVisibility(View.GONE);
                    presenter.searchKeyword(keyword);
                } else {
                    // Clearing the keyword restores all three search categories that searchMore
                    // may have narrowed. It also hides the no-result view and empties the adapter.
                    resetSearchParam();
                    mEmptyView.setVisibility(View.GONE);
                    presenter.setHistoryShown(false);
                    resultAdapter.reset();
                }
            }
        });
    }

    /**
     * Turns on person, external-person and group search, then passes the same SearchParam to both
     * the presenter and the adapter so the two stay in step.
     */
    private void resetSearchParam() {
        searchParam.setSearchPerson(true);
        searchParam.setSearchExtPerson(true);
        searchParam.setSearchGroup(true);
        presenter.setCondition(searchParam);
        resultAdapter.setSearchCondition(searchParam);
    }

    private void initView() {
        searchBoxView = findViewById(R.id.search_common_searchbox);
        mEmptyView = findViewById(R.id.search_common_noresult);
        mListView = (ListView) findViewById(R.id.search_listview);
        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        cancelButton = (TextView) findViewById(R.id.searchBtn);
        clearButton = (ImageView) findViewById(R.id.search_header_clear);
        tipsView = (TextView) findViewById(R.id.search_tips);
        searchBoxView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        cancelButton.setText(R.string.btn_cancel);
        cancelButton.setVisibility(View.VISIBLE);
        initList();
    }

    @Override
    public void onPageResult(int resultCode, Intent data) {
        setResult(resultCode, data);
    }

    /**
     * Calls super.finish directly, so the overridden finish and finishSelecting cannot replace the
     * result data set here.
     */
    @Override
    public void onIntentSelected(Intent data) {
        setResult(Activity.RESULT_OK, data);
        super.finish();
    }

    protected void bindClickListeners() {
        clearButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        this.searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter on key-down only runs a network check. Returning false lets the key event
                // continue to the EditText.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    NetworkTipUtils.checkNetwork(SearchForwardingSelectActivity.this);
                }
                return false;
            }
        });
        SearchItemClickListener itemClickListener = new SearchItemClickListener(this, resultAdapter, searchParam);
        mListView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onSearchResult(int searchType, List<SearchInfo> infos, String keyword, boolean hasMore) {
        // Locks on the activity so result deliveries do not interleave. Results that arrive after
        // finishing has begun, or before the adapter exists, are dropped.
        synchronized (this) {
            if (this.isFinishing() || resultAdapter == null) {
                return;
            }
            if (infos == null || infos.size() <= 0) {
                // An empty batch shows the no-result view only when the adapter holds nothing.
                // Results already on screen stay visible when a later batch is empty.
                if (resultAdapter.getCount() <= 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
                return;
            }

            resultAdapter.appendData(infos, false);
            resultAdapter.notifyDataSetChanged();
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setPresenter(SearchContract.SearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void resetSearch() {
        resultAdapter.reset();
        mListView.setSelection(0);
    }

    @Override
    public void onSuggestResults(List<SearchInfo> infos, String keyword) {

    }

    /**
     * Accepts an untyped presenter and casts it, so anything other than a
     * SearchContract.SearchPresenter throws ClassCastException.
     */
    public void bindPresenter(Object presenter) {
        setPresenter((SearchContract.SearchPresenter) presenter);
    }

    protected void updateListVisibility() {
        mListView.setVisibility(resultAdapter != null && resultAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFooterStateChanged(LoadingFooter.State newState) {

    }

    @Override
    public void onPersonChecked(PersonDetail personDetail, boolean checked) {

    }

    /**
     * In multi-select mode the result is always RESULT_OK with an Intent. If ok is false the
     * Intent is empty. If ok is true it carries the confirm-to-end flag, or else it is whatever
     * checkCheckInThenOpen builds from the forward data. Single-select returns RESULT_OK with no
     * data.
     */
    public void finishSelecting(boolean ok) {
        if (searchParam != null && searchParam.isMultiSelect()) {
            Intent intent = new Intent();
            if (ok) {
                if (searchParam.isConfirmToEnd()) {
                    intent.putExtra("intent_is_confirm_to_end", true);
                } else {
                    intent = ActivityIntentTools.checkCheckInThenOpen(this, searchParam.getForwardData());
                }
            }
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void finish() {
        // Routes every ordinary finish, including the cancel button and system back navigation,
        // through finishSelecting(false). In multi-select mode this still returns RESULT_OK with
        // an empty Intent.
        finishSelecting(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarDefault();
        setContentView(R.layout.fag_search_forward);
        readSearchParam();
        initView();
        bindClickListeners();
        bindSearchWatcher();
        startSearchTask();
        registerFinishReceiver();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Sets the presenter's history back to shown, reversing the setHistoryShown(false) call
        // made when the keyword was cleared.
        super.onDestroy();
        if (presenter != null) {
            presenter.setHistoryShown(true);
        }
        // The flag prevents unregistering a receiver that was never registered, which Android
        // rejects with an IllegalArgumentException. It is reset afterwards so a repeat call does
        // nothing.
        if (receiverRegistered) {
            unregisterReceiver(finishReceiver);
        }
        receiverRegistered = false;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void searchMore(SearchEvent event) {
        if (NetworkUtils.isConnected()) {
            switch (event.searchType) {
                case SearchInfo.SEARCHTYPE_EXT_PERSON:
                    searchParam.setSearchPerson(false);
                    searchParam.setSearchExtPerson(true);
                    searchParam.setSearchGroup(false);
                    break;
                case SearchInfo.SEARCHTYPE_CHAT:
                    searchParam.setSearchPerson(false);
                    searchParam.setSearchExtPerson(false);
                    searchParam.setSearchGroup(true);
                    break;
                case SearchInfo.SEARCHTYPE_CONTACT:
                    searchParam.setSearchPerson(true);
                    searchParam.setSearchExtPerson(false);
                    searchParam.setSearchGroup(false);
                    break;
            }
            presenter.setCondition(searchParam);
            resultAdapter.setSearchCondition(searchParam);
            // The condition is pushed to the presenter and adapter first, then the current keyword
            // is wrapped in a FileItem for showFileResult.
            FileItem fileItem = new FileItem(searchParam.getKeyWord());
            presenter.showFileResult(fileItem);
        } else {
            Toast.makeText(SearchForwardingSelectActivity.this, R.string.search_toast_tips_net_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 私有按钮监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.searchBtn:
                    // Cancel uses the overridden finish, so the result is set by
                    // finishSelecting(false).
                    SearchForwardingSelectActivity.this.finish();
                    break;
                case R.id.search_header_clear:
                    // Setting empty text triggers afterTextChanged, which resets the categories
                    // and the results.
                    searchEdit.setText("");
                    break;
                default:
                    break;
            }
        }
    };
}
