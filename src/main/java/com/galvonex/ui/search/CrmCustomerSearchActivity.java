/*
 * Runs a customer search screen. Typing switches between a search-history panel and a result list
 * and asks the presenter to search. The presenter calls back through the view methods to fill the
 * history, the results, the footer state and the empty view. Paging is driven by the scroll
 * listener. The shared page counter is reset to 1 on each text change and raised when the list
 * stops at its last item. The result and history lists are single instances that are refilled in
 * place.
 */
package com.galvonex.ui.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.domain.ContactItem;
import com.galvonex.search.all.history.SearchHistoryAdapter;
import com.galvonex.search.entity.SearchHistoryItem;
import com.galvonex.ui.adapter.CRMContactRecyclerAdapter;
import com.galvonex.ui.contract.SearchResultContract;
import com.galvonex.ui.presenter.CrmCustomerSearchPresenter;
import com.galvonex.web.ui.WebLauncher;

import java.util.ArrayList;
import java.util.List;

public class CrmCustomerSearchActivity extends SwipeBackActivity implements View.OnClickListener, SearchResultContract.SearchResultView {

    private EditText searchEdit;
    private TextView searchButton;
    private RecyclerView searchListView;
    private TextView noResultView;

    //搜索历史相关
    private View historyLayout;
    private RecyclerView historyRecycler;
    private TextView clearHistoryView;
    private SearchHistoryAdapter historyAdapter;
    private LoadingFooter loadingFooter;

    /**
     * Created once in setupContactList and handed to the adapter. showResults clears and refills
     * this same object instead of assigning a new list, and both click handlers index into it.
     */
    List<ContactItem> customerList = null;
    List<SearchHistoryItem> historyList = null;
    CRMContactRecyclerAdapter contactAdapter;
    /**
     * Written by onScrolled on every scroll and read when scrolling stops, to tell whether the
     * last item is visible.
     */
    private int lastVisiblePosition;

    private RecyclerView.LayoutManager layoutManager;
    private SearchResultContract.SearchResultPresenter presenter;
    /**
     * Current result page, counted from 1. It is reset to 1 whenever the text changes and raised
     * by one before each load-more request.
     */
    private int page = 1;

    /**
     * Must run after initViews, because it attaches the adapter to searchListView and puts
     * loadingFooter's view into the adapter footer, and both are created there.
     */
    private void setupContactList() {
        customerList = new ArrayList<>();
        historyList = new ArrayList<>();
        contactAdapter = new CRMContactRecyclerAdapter(customerList, new CRMContactRecyclerAdapter.OnContactActionListener() {
            @Override
            public void onContactClick(int position) {
                // Ignores negative positions and clicks while the list is empty.
                if (position < 0 || customerList.isEmpty()) return;
                AnalyticsUtils.traceEvent("contact_customer_search_click");
                ContactItem item = customerList.get(position);
                String appId = item.appId;
                String urlParam = item.urlParam;
                // Only items with a non-empty appId open a page, and urlParam is passed along as
                // is.
                if (!StringUtils2.isEmpty(appId))
                    WebLauncher.openAppUrl(CrmCustomerSearchActivity.this, appId, urlParam);
            }

            @Override
            public void onContactButtonClick(int position) {
                if (position < 0 || customerList.isEmpty()) return;
                AnalyticsUtils.traceEvent("contact_customer_search_follow_button_click");
                ContactItem item = customerList.get(position);
                presenter.onItemClicked(item, position);
            }
        });
        searchListView.setAdapter(contactAdapter);

        // The footer view is wrapped in a full-width, wrap-content frame that is centered by
        // gravity.
        FrameLayout mLayoutFooter = new FrameLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mLayoutFooter.setLayoutParams(params);
        mLayoutFooter.addView(loadingFooter.getView());
        contactAdapter.setFooterView(mLayoutFooter);
    }

    private void initPresenter() {
        presenter = new CrmCustomerSearchPresenter(this);
        presenter.attachView(this);
        presenter.loadFirstPage();
    }


    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        searchButton = (TextView) findViewById(R.id.searchBtn);
        // The search button is relabeled as cancel, and onClick finishes the activity when it is
        // pressed.
        searchButton.setText(R.string.btn_cancel);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(this);
        historyLayout = findViewById(R.id.search_history_layout);
        initHistoryList();
        clearHistoryView = (TextView) findViewById(R.id.clear_history);
        clearHistoryView.setOnClickListener(this);
        searchListView = (RecyclerView) findViewById(R.id.search_listview);
        noResultView = (TextView) findViewById(R.id.search_customer_noresult);

        initItemDecoration();
        // onScrolled casts the manager to LinearLayoutManager, which holds because this manager is
        // the one set here.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        searchListView.setLayoutManager(layoutManager);

        loadingFooter = new LoadingFooter(this);
        loadingFooter.setTextColorRes(getResources().getColor(R.color.fc2));
        initScrollListener();
    }

    private void initListeners() {
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the untrimmed text, so a single space counts as a keyword here and shows
                // the result list, even though afterTextChanged trims it to empty.
                String keyword = searchEdit.getText().toString();
                page = 1;
                if (keyword != null && keyword.length() > 0) {
                    historyLayout.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                } else {
                    historyLayout.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing one space gives keyword "". search then runs with an empty
                // keyword at page 1, and loadFirstPage is called as well.
                String keyword = s.toString().trim();
                page = 1;
                presenter.search(keyword, page, false);
                if (StringUtils2.isEmpty(keyword)) {
                    presenter.loadFirstPage();
                }
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter is handled, so one press triggers this once.
                // Returning false lets the edit box still process the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String keyword = searchEdit.getText().toString();
                    // Passes the raw text, not the trimmed text that afterTextChanged uses.
                    presenter.setKeyword(keyword);
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
    }

    private void initScrollListener() {
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // No page is requested while one is loading or after the footer has reached
                // TheEnd, which keeps the same page from being requested twice.
                if (getFooterState() == LoadingFooter.State.Loading
                        || getFooterState() == LoadingFooter.State.TheEnd) return;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // 滑动停止且已到最后一项时加载下一页
                if ((visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE)
                        && (lastVisiblePosition == (totalItemCount - 1))) {
                    // Example: with 21 items and lastVisiblePosition 20, an idle stop raises page
                    // from 1 to 2 and requests it with the third argument true, unlike the false
                    // used on text changes. The keyword is the untrimmed edit text.
                    page++;
                    String keyword = searchEdit.getText().toString();
                    presenter.search(keyword, page, true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }

        };
        searchListView.setOnScrollListener(onScrollListener);
    }

    private LoadingFooter.State getFooterState() {
        return loadingFooter.getState();
    }

    @Override
    public void setFooterState(LoadingFooter.State state) {
        loadingFooter.setState(state);
        // Reaching TheEnd also replaces the footer text with the load-finished message.
        if (state == LoadingFooter.State.TheEnd) {
            loadingFooter.setTextResource(R.string.data_load_finish);
        }
    }

    private void initHistoryList() {
        historyRecycler = (RecyclerView) findViewById(R.id.search_history_recycler);
        historyAdapter = new SearchHistoryAdapter();
        historyAdapter.setListener(new SearchHistoryAdapter.HistoryItemClickListener() {
            @Override
            public void onItemClick(View v) {
                AnalyticsUtils.traceEvent("contact_customer_search_history_click");
                // The history text is read from the view tag under the search_history_item key and
                // trimmed before use.
                String item = (String) v.getTag(R.id.search_history_item);
                item = item.trim();
                // setText fires the text watcher, which shows the result list and runs the search.
                // The cursor is then moved to the end.
                searchEdit.setText(item);
                searchEdit.setSelection(item.length());
            }
        });
        historyRecycler.setAdapter(historyAdapter);
        historyRecycler.setHasFixedSize(true);
        // Four vertical columns. Auto-measure lets the recycler size itself to its content.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setAutoMeasureEnabled(true);
        historyRecycler.setLayoutManager(layoutManager);
    }

    private void initItemDecoration() {
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            Drawable mDivider;

            {
                // The divider drawable is loaded once, when the decoration is created, and reused
                // for every item.
                mDivider = getResources().getDrawable(R.drawable.bg_listview_diver);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Reserves the divider's height below each item so that the line drawn in onDraw
                // does not overlap the next item.
                outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // 画分隔线
                int childCount = parent.getChildCount();
                // Stops before the last visible child, so no line is drawn under it.
                for (int i = 0; i < childCount - 1; i++) {
                    View child = parent.getChildAt(i);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    int left = child.getLeft() - params.leftMargin;
                    // The right edge extends past the item by the divider's intrinsic width.
                    int right = child.getRight() + params.rightMargin + mDivider.getIntrinsicWidth();
                    int top = child.getBottom() + params.bottomMargin;
                    int bottom = top + mDivider.getIntrinsicHeight();
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
            }
        };
        searchListView.addItemDecoration(itemDecoration);
    }

    @Override
    public void showSearchEntities(List<SearchHistoryItem> entities) {
        // A null list leaves the shown history unchanged; an empty one clears it.
        if (entities != null) {
            historyList.clear();
            historyList.addAll(entities);
            historyAdapter.setHistory(historyList);
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showResults(List<ContactItem> entities) {
        if (entities != null) {
            // The list is replaced, not appended to, so for later pages the entities passed must
            // already hold every row to show.
            customerList.clear();
            customerList.addAll(entities);
            contactAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setLoadingEnabled(boolean enabled) {
        // true shows the history panel and hides the results, and false does the reverse.
        if (enabled) {
            historyLayout.setVisibility(View.VISIBLE);
            searchListView.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.GONE);
            searchListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setEmptyViewVisible(boolean visible) {
        // Showing the empty view also hides the results and the history. Hiding it changes
        // neither, leaving them to the other callbacks.
        if (visible) {
            noResultView.setVisibility(View.VISIBLE);
            searchListView.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
        } else {
            noResultView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchBtn:
                finish();
                break;

            case R.id.clear_history:
                AnalyticsUtils.traceEvent("contact_customer_clear_search_history_click");
                presenter.loadNextPage();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_crmcustomer_search);

        // Order matters: initViews creates the views and footer that setupContactList needs, and
        // the presenter is created last so its first-page load finds the adapter and listeners in
        // place.
        initViews();
        setupContactList();
        initListeners();
        initPresenter();
    }

}
