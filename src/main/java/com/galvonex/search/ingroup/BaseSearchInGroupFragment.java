/*
 * Abstract base for the in-group search tabs. It inflates a shared layout once, binds the list,
 * footer, empty and filter views, and leaves data setup, listeners and refreshing to subclasses.
 * As a text watcher on the host's search field, it debounces typing. A change at least 500 ms
 * after the previous one searches at once. Every change also schedules a delayed check that runs
 * only if no newer input arrived. Searches run only while the tab is visible, and
 * setUserVisibleHint catches up when the tab becomes visible. onDetach clears the search state.
 */
package com.galvonex.search.ingroup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.ui.KDBaseFragment;
import com.galvonex.common.util.ViewUtils;
import com.galvonex.log.Logger;
import com.galvonex.module.search.R;
import com.galvonex.search.base.SearchInputWatcher;
import com.galvonex.search.base.SearchManager;
import com.galvonex.search.ingroup.presenter.InGroupSearchPresenter;

public abstract class BaseSearchInGroupFragment extends KDBaseFragment
        implements View.OnClickListener, SearchInputWatcher {

    /**
     * Volatile because the delayed runnable reads keyword when it runs, not when it is scheduled,
     * so it always searches the latest trimmed text.
     */
    protected volatile String keyword = "";
    protected volatile int searchType = 1;

    protected String groupId = "";
    protected String senderId = "";
    protected String groupName = "";
    protected String filterCondition = "";
    protected boolean groupAdmin;

    /**
     * Page index that the footer's click hands to onTypeSelected.
     */
    protected int pageIndex;
    protected ListView mListView;
    protected View searchingProgress;
    protected View footerMoreView;
    protected TextView noResultText;
    protected View mEmptyView;
    protected InGroupSearchPresenter searchCondition;

    protected View filterLayout;
    protected TextView filterTag1;
    protected TextView filterTag2;
    protected TextView filterTag3;
    protected TextView filterReset;

    protected SearchFilterPopWindow filterPopWindow;

    /**
     * Set by setUserVisibleHint; while it is false, afterTextChanged records the keyword but
     * starts no search.
     */
    protected boolean visibleToUser;

    /**
     * Bound to the main looper, so the debounce runnables run on the UI thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Timestamp of the last accepted text change; 0 means no input burst is in progress.
     */
    protected volatile long lastInputTime = 0L;

    protected View rootView;

    // Runs the search once no further input has arrived within 500 ms
    private void scheduleSearch(final long inputTime) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the runnable scheduled by the newest change still matches. For changes at
                // t=1000 and t=1300, the check at 1500 sees 1300 and skips, while the check at
                // 1800 searches.
                if (inputTime == lastInputTime) {
                    Logger.w("SearchBase", "终结输入触发");

                    search(keyword);
                }
            }
        }, 500L);
    }

    protected abstract void initData();

    protected abstract void initListeners();

    protected abstract void refreshView();

    /**
     * Swaps the background and text colour to the selected or normal style for the given state.
     */
    protected void setFilterSelected(TextView filterView, boolean condition) {
        if (condition) {
            filterView.setBackgroundResource(R.drawable.condition_filter_btn_selected_bg);
            filterView.setTextColor(getResources().getColorStateList(R.color.fc6));
        } else {
            filterView.setBackgroundResource(R.drawable.condition_filter_btn_normal_bg);
            filterView.setTextColor(getResources().getColorStateList(R.color.fc1));
        }

        // Stores the state as a Boolean tag so callers can read the selection back from the view.
        filterView.setTag(condition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so the init steps run only once per fragment instance even
        // if the view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), null);
            initData();
            // bindViews must run before initListView, because footerMoreView is created only in
            // bindViews.
            bindViews(rootView);
            initListView(rootView);
            initListeners();
        }

        return rootView;
    }

    protected int getLayoutId() {
        return R.layout.fag_search_in_group_tab_common;
    }

    protected void initListView(View view) {
        mListView = ViewUtils.findView(view, R.id.search_listview);
        mListView.addFooterView(footerMoreView);

        // The footer starts hidden.
        footerMoreView.setVisibility(View.GONE);
    }

    @Override public boolean isLocalOnly() {
        return false;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override public void afterTextChanged(Editable s) {
        // Clearing the field resets the timestamp, so the next character is handled as the first
        // input.
        if (s.length() == 0) {
            lastInputTime = 0L;
        }

        keyword = s.toString().trim();

        // keyword is updated even while the tab is hidden, so setUserVisibleHint can search it
        // later.
        if (!visibleToUser || TextUtils.isEmpty(keyword)) {
            return;
        }

        // The first input only schedules a check 500 ms later and does not search immediately.
        if (lastInputTime == 0L) {
            Logger.w("SearchBase", "首次触发输入");
            lastInputTime = System.currentTimeMillis();
            scheduleSearch(lastInputTime);
        } else {
            long curTime = System.currentTimeMillis();
            long interval = curTime - lastInputTime;
            Logger.w("SearchBase", "TextChanged 间隔 = " + interval);
            // For example, a previous change at 2000 and this one at 2600 give an interval of 600,
            // so the search runs now. The new timestamp also schedules a further check for 3100.
            if (interval >= 500) {
                Logger.w("SearchBase", "条件触发 >>> actionTextChangedSearch");
                search(keyword);
            }
            lastInputTime = System.currentTimeMillis();
            scheduleSearch(lastInputTime);
        }
    }

    protected void bindViews(View view) {
        mEmptyView = ViewUtils.findView(view, R.id.search_common_no_result);

        noResultText = ViewUtils.findView(view, R.id.search_main_no_results_tv);
        View noResultFeedback = ViewUtils.findView(view, R.id.search_no_result_feedback_lay);
        noResultFeedback.setVisibility(View.GONE);

        searchingProgress = ViewUtils.findView(view, R.id.searching_progress);

        footerMoreView =
                LayoutInflater.from(getActivity()).inflate(R.layout.fag_common_item_footer_more, null);
        footerMoreView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onTypeSelected(pageIndex);
            }
        });

        filterLayout = ViewUtils.findView(view, R.id.search_filter_lay);
        // An empty listener still makes the bar clickable, so taps on it are consumed instead of
        // reaching views beneath.
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

            }
        });
        filterTag1 = ViewUtils.findView(view, R.id.search_filter_condition_tag1);
        filterTag2 = ViewUtils.findView(view, R.id.search_filter_condition_tag2);
        filterTag3 = ViewUtils.findView(view, R.id.search_filter_condition_tag3);
        filterReset = ViewUtils.findView(view, R.id.search_filter_condition_reset);
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        // The flag is stored before anything else, so text changes from here on see the new
        // visibility.
        this.visibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        // Catches up on input typed while the tab was hidden. If "abc" was typed and the
        // presenter's keyword is empty or different, search("abc") runs now. A matching keyword
        // causes no repeat search.
        if (isVisibleToUser && !TextUtils.isEmpty(keyword) && null != searchCondition) {
            String lastKeyword = searchCondition.getKeyword();
            if (TextUtils.isEmpty(lastKeyword) || !lastKeyword.equals(keyword)) {
                search(keyword);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the keyword, filter, sender, name and timing on detach. groupId and groupAdmin
        // are kept.
        resetSearchState();
    }

    protected void resetSearchState(){
        keyword = "";
        searchType = 1;
        filterCondition = "";
        senderId = "";
        groupName = "";
        lastInputTime = 0L;
    }

    protected void showQuickSearch() {
        SearchManager.getService().selectGroupPerson(getActivity(), groupId);
    }

    /**
     * No-op by default. The activity's time button calls this on the tab-0 fragment.
     */
    public void onTimeFilterClick() {
    }

}
