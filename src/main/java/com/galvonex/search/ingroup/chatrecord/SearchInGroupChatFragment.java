/*
 * Screen for searching chat messages inside one group, with an "@me" toggle, a sender filter and a
 * date-range filter layered on a keyword. The search paths each build a JSON request (word, page,
 * count 10, groupId, senderId, startDate, endDate) and pass it to InGroupSearchPresenter, which
 * answers through the InGroupSearchView callbacks. initData must run before any search, because it
 * creates and binds the presenter; clearResults needs the adapter that initListView creates.
 * Page-1 searches clear the list first, while results append and a hasMore reply advances
 * searchType, which onTypeSelected sends as the page. refreshFilterViews rebuilds the chip states
 * from the fields after every clear and every empty reply, and EventBus delivers the edit-clear
 * and member-selection events.
 */
package com.galvonex.search.ingroup.chatrecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.common.util.DateUtils;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.func.calendar.RangeCalendarActivity;
import com.galvonex.module.search.R;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.home.event.EditClearEvent;
import com.galvonex.search.ingroup.BaseSearchInGroupFragment;
import com.galvonex.search.ingroup.event.GroupPersonSelectedEvent;
import com.galvonex.search.ingroup.event.QuickSearchVisibilityEvent;
import com.galvonex.search.ingroup.presenter.InGroupSearchPresenter;
import com.galvonex.search.ingroup.presenter.InGroupSearchView;
import com.galvonex.search.ingroup.presenter.SearchInGroupCallback;
import com.galvonex.search.route.SearchRouter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchInGroupChatFragment extends BaseSearchInGroupFragment implements InGroupSearchView {
    /**
     * Rebuilt in initData, so each new screen uses the current user's name.
     */
    private static String atSelfTag = "@" + Me.get().name;
    /**
     * A day-only pattern; onActivityResult adds the time of day to turn a picked day into full-day
     * bounds.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private ChatRecordAdapter adapter;
    /**
     * An empty string means no date filter. Both bounds are set together by the calendar result
     * and cleared together by reset and by resetSearchState.
     */
    private String startDate = "";
    private String endDate = "";

    public static SearchInGroupChatFragment newInstance() {
        return new SearchInGroupChatFragment();
    }

    @Override
    protected void initData() {
        // pageIndex is 1 here and becomes the presenter's request tag. bindPresenter must follow,
        // or the presenter's response callback stays null.
        atSelfTag = "@" + Me.get().name;
        pageIndex = 1;
        searchCondition = new InGroupSearchPresenter(pageIndex);
        bindPresenter(searchCondition);
    }

    public void bindPresenter(SearchInGroupCallback callback) {
        // onStart creates the response callback that every later search passes on.
        searchCondition.setView(this);
        searchCondition.onStart();
    }

    @Override
    protected void initListView(View mRootView) {
        super.initListView(mRootView);
        // A tapped hit logs an analytics event and opens the chat at that message's id in the
        // current groupId.
        adapter = new ChatRecordAdapter(getActivity(), new ChatRecordAdapter.ItemClickListener() {
            @Override
            public void onItemClick(SearchInfo info) {
                AnalyticsUtils.logEvent("group_search_message_success");
                String msgId = info.message.msgId;
                SearchRouter.openChatAtMessage(getActivity(), groupId, msgId, "");
            }
        });
        mListView.setAdapter(adapter);
    }

    @Override
    public void showError(String errorMessage, int requestTag) {
        searchingProgress.setVisibility(View.GONE);
        // The progress bar is hidden even when the activity is finishing; only the toast needs a
        // live activity.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT).show();
        }
        // The page counter stays on the page that failed, so a retry requests that page again.
    }

    @Override
    public void showResults(List<SearchInfo> messageList, boolean hasMore, int requestTag) {
        // Replies that arrive after the fragment lost its activity or context, or while the
        // activity finishes, are dropped.
        if (getActivity() != null && getContext() != null && !getActivity().isFinishing()) {
            searchingProgress.setVisibility(View.GONE);
            adapter.addMessages(messageList);
            adapter.notifyDataSetChanged();
            mListView.setVisibility(View.VISIBLE);
            // searchType is the page number sent to the server. A first search sends 1; a reply
            // with hasMore makes it 2, so the next load-more request asks for page 2.
            if (hasMore) {
                footerMoreView.setVisibility(View.VISIBLE);
                searchType++;
            } else {
                footerMoreView.setVisibility(View.GONE);
            }
        }
    }

    private boolean isAtMeSelected() {
        // Reads the Boolean held in filterTag1's tag, which initListeners sets to false.
        return (boolean) filterTag1.getTag();
    }


    @Override
    protected void initListeners() {
        filterTag1.setVisibility(View.VISIBLE);
        filterTag2.setVisibility(View.VISIBLE);
        filterTag3.setVisibility(View.VISIBLE);
        // The chips start unselected and reset starts disabled; refreshFilterViews enables reset
        // once any chip is selected.
        filterTag1.setTag(false);
        filterTag2.setTag(false);
        filterTag3.setTag(false);
        filterTag1.setText(R.string.search_type_chat_record_at_me);
        filterTag2.setText(R.string.search_type_chat_record_group);
        filterTag3.setText(R.string.search_type_group_time);
        filterReset.setEnabled(false);
        filterTag1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If "@me" is on, atSelfTag is removed from the keyword; when nothing is left and
                // no sender or date filter is set, resetIfEmpty runs the reset instead of
                // searching. If it is off, " " plus atSelfTag is appended, so "report" becomes
                // "report " + atSelfTag.
                if ((boolean) filterTag1.getTag()) {
                    String trimKeyword = keyword.replace(atSelfTag, "");
                    if (resetIfEmpty(trimKeyword)) return;
                    searchFirstPage(trimKeyword);
                } else {
                    searchFirstPage(keyword + " " + atSelfTag);
                }
            }
        });
        filterTag2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuickSearch();
            }
        });
        filterTag3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked range comes back in onActivityResult under the same request code.
                Intent intent = new Intent(getActivity(), RangeCalendarActivity.class);
                startActivityForResult(intent, RangeCalendarActivity.REQUEST_CODE);
            }
        });
        filterReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears every filter field and removes atSelfTag from the keyword. It then
                // re-searches only when a real keyword is left, never for the all-messages
                // sentinel alone.
                clearResults();
                lastInputTime = 0;
                searchType = 1;
                startDate = "";
                endDate = "";
                senderId = "";
                groupName = "";
                if (!TextUtils.isEmpty(keyword)) {
                    keyword = keyword.replace(atSelfTag, "").trim();
                }
                filterTag2.setText(R.string.search_type_chat_record_group);
                filterTag3.setText(R.string.search_type_group_time);
                setFilterSelected(filterTag1, false);
                setFilterSelected(filterTag2, false);
                setFilterSelected(filterTag3, false);
                filterReset.setTextColor(getResources().getColorStateList(R.color.theme_fc18_50));
                filterReset.setEnabled(false);
                if (!TextUtils.isEmpty(keyword) && !keyword.equals("ALL#TEG#BY#SENDER")) {
                    search(keyword);
                }
            }
        });
    }

    private void searchFirstPage(String trimKeyword) {
        searchType = 1;
        lastInputTime = 0;
        keyword = trimKeyword.trim();
        String word = trimKeyword;
        // With no keyword but a sender or start date, the sentinel word asks the server for all
        // matching messages.
        if (TextUtils.isEmpty(trimKeyword) && (!TextUtils.isEmpty(senderId) || !TextUtils.isEmpty(startDate))) {
            word = "ALL#TEG#BY#SENDER";
        }
        // Clears first, so page-1 results replace the old rows instead of being appended to them.
        clearResults();
        JSONObject params = new JSONObject();
        try {
            params.put("word", word);
            params.put("page", String.valueOf(searchType));
            params.put("count", String.valueOf(10));
            params.put("groupId", groupId);
            params.put("senderId", senderId);
            params.put("startDate", startDate);
            params.put("endDate", endDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        searchCondition.search(pageIndex, trimKeyword, params);
    }

    @Override
    protected void resetSearchState() {
        super.resetSearchState();
        startDate = "";
        endDate = "";
    }

    @Override
    public void onTimeFilterClick() {
        // Uses the chip's click path, so the calendar opens the same way.
        filterTag3.performClick();
    }

    @Override
    public void showLoading() {
        searchingProgress.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * Empties the adapter, hides every result view, then syncs the chips to the current fields.
     */
    public void clearResults() {
        adapter.clearMessages();
        mListView.setVisibility(View.GONE);
        searchingProgress.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        noResultText.setText("");
        footerMoreView.setVisibility(View.GONE);
        refreshFilterViews();
    }

    @Override
    protected void refreshView() {
        // The full reset for a cleared search box: fields, list and popup checks are cleared, the
        // presenter keyword is emptied, and QuickSearchVisibilityEvent(0) is posted.
        resetSearchState();
        clearResults();
        if (filterPopWindow != null) {
            filterPopWindow.clearCheck();
        }
        if (searchCondition != null) {
            searchCondition.setKeyword("");
        }
        EventBus.getDefault().post(new QuickSearchVisibilityEvent(0));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The check avoids a second registration if this runs again for the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing extra falls back to the current time. Picking one day D gives start "D
        // 00:00:00" and end "D 23:59:59", which covers the whole day.
        if (Activity.RESULT_OK == resultCode && null != data) {
            if (RangeCalendarActivity.REQUEST_CODE == requestCode) {
                long begin = data.getLongExtra(RangeCalendarActivity.START_DATE, System.currentTimeMillis());
                long end = data.getLongExtra(RangeCalendarActivity.END_DATE, System.currentTimeMillis());
                startDate = DateUtils.formatMillis(begin, dateFormat) + " 00:00:00";
                endDate = DateUtils.formatMillis(end, dateFormat) + " 23:59:59";
                //请求网络数据
                search(keyword);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDetach() {
        // onStop drops the presenter's callback, so nothing is delivered to a detached fragment.
        super.onDetach();
        searchCondition.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditClearEvent(EditClearEvent event) {
        refreshView();
    }

    private GroupPersonSelectedEvent selectedMember;

    /**
     * Priority 1 runs this ahead of default-priority subscribers. A fragment that is not visible
     * ignores the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onSelectGroupMemCallback(GroupPersonSelectedEvent event) {
        if (!visibleToUser) {
            return;
        }
        selectedMember = event;
        senderId = event.personId;
        groupName = event.name;
        // Searches only when both the person id and the name are present; otherwise a tip is
        // shown, though the fields still hold the event's values.
        if (!TextUtils.isEmpty(senderId) && !TextUtils.isEmpty(groupName)) {
            search(keyword);
        } else {
            Toast.makeText(mActivity, R.string.search_tips_ext2, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTypeSelected(int group) {
        // Offline requests stop here with a toast.
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(mActivity, R.string.search_toast_tips_net_available, Toast.LENGTH_SHORT).show();
            return;
        }
        String keyWord = keyword;
        if (TextUtils.isEmpty(keyWord) && (!TextUtils.isEmpty(senderId) || !TextUtils.isEmpty(startDate))) {
            keyWord = "ALL#TEG#BY#SENDER";
        }
        JSONObject params = new JSONObject();
        try {
            params.put("word", keyWord);
            params.put("page", String.valueOf(searchType));
            params.put("count", String.valueOf(10));
            params.put("groupId", groupId);
            params.put("senderId", senderId);
            params.put("startDate", startDate);
            params.put("endDate", endDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends the current searchType as the page and does not clear the list, so showResults
        // appends the next page after the rows already shown.
        searchCondition.search(group, keyword, params);
    }

    @Override
    public void showEmpty(int requestTag) {
        if (getActivity() != null && getContext() != null && !getActivity().isFinishing()) {
            searchingProgress.setVisibility(View.GONE);
            footerMoreView.setVisibility(View.GONE);
            // An empty reply for a later page keeps the rows already shown and only hides the
            // footer. The "no results" text appears only when the list is empty, naming the
            // keyword or, if there is none, groupName.
            if (adapter.getCount() <= 0) {
                mListView.setVisibility(View.GONE);
                String show = keyword;
                if (TextUtils.isEmpty(show)) {
                    show = groupName;
                }
                noResultText.setText(ResourceUtils.getFormattedString(R.string.search_main_no_results_tips_format, show));
                mEmptyView.setVisibility(View.VISIBLE);
            }
            refreshFilterViews();
        }
    }

    @Override
    public void search(String keyword) {
        // Every call restarts at page 1.
        searchType = 1;
        lastInputTime = 0;
        String word = keyword;
        // with no keyword but a sender or date filter, the server is asked for all messages
        if (TextUtils.isEmpty(keyword) && (!TextUtils.isEmpty(senderId) || !TextUtils.isEmpty(startDate))) {
            word = "ALL#TEG#BY#SENDER";
        } else {
            // With "@me" on and the tag missing, any sentinel text is stripped and the tag
            // appended, e.g. "plan" becomes "plan " + atSelfTag. The stored keyword changes only
            // in this branch, never to the sentinel.
            if (isAtMeSelected() && !keyword.contains(atSelfTag)) {
                word = keyword.replace("ALL#TEG#BY#SENDER", "") + " " + atSelfTag;
            }
            this.keyword = word.trim();
        }
        clearResults();
        JSONObject params = new JSONObject();
        try {
            params.put("word", word);
            params.put("page", String.valueOf(searchType));
            params.put("count", String.valueOf(10));
            params.put("groupId", groupId);
            params.put("senderId", senderId);
            params.put("startDate", startDate);
            params.put("endDate", endDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The presenter records the keyword argument, while the request word may carry the tag or
        // the sentinel.
        searchCondition.search(pageIndex, keyword, params);
    }

    private void refreshFilterViews() {
        // Each chip's selection and label follow from the fields alone, so calling this after any
        // change keeps the chips consistent.
        if (!TextUtils.isEmpty(keyword) && keyword.contains(atSelfTag)) {
            setFilterSelected(filterTag1, true);
        } else {
            setFilterSelected(filterTag1, false);
        }
        if (!TextUtils.isEmpty(senderId) && !TextUtils.isEmpty(groupName)) {
            filterTag2.setText(groupName);
            setFilterSelected(filterTag2, true);
        } else {
            filterTag2.setText(R.string.search_type_chat_record_group);
            setFilterSelected(filterTag2, false);
        }
        if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
            Date beginDate, finishDate;
            Calendar cal;
            String formatTime = "";
            String formatTime1 = "";
            // If a bound fails to parse, its part of the label stays empty.
            if (!TextUtils.isEmpty(startDate) && (beginDate = DateUtils.parseDefault(startDate)) != null) {
                cal = Calendar.getInstance();
                cal.setTime(beginDate);
                // Calendar.MONTH counts from 0, hence the +1.
                formatTime = (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH);
            }
            if (!TextUtils.isEmpty(endDate) && (finishDate = DateUtils.parseDefault(endDate)) != null) {
                cal = Calendar.getInstance();
                cal.setTime(finishDate);
                formatTime1 = (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DAY_OF_MONTH);
            }
            // Equal days show one date; otherwise the form is "M/d-M/d", e.g. "3/1-3/5".
            if (TextUtils.equals(startDate.split(" ")[0], endDate.split(" ")[0])) {
                filterTag3.setText(formatTime);
            } else {
                filterTag3.setText(formatTime + "-" + formatTime1);
            }
            setFilterSelected(filterTag3, true);
        } else {
            filterTag3.setText(R.string.search_type_group_time);
            setFilterSelected(filterTag3, false);
        }
        // Reset is enabled and drawn in the full color only while at least one chip's tag is true.
        if (!(boolean) filterTag1.getTag() && !(boolean) filterTag2.getTag() && !(boolean) filterTag3.getTag()) {
            filterReset.setTextColor(getResources().getColorStateList(R.color.theme_fc18_50));
            filterReset.setEnabled(false);
        } else {
            filterReset.setTextColor(getResources().getColorStateList(R.color.theme_fc18));
            filterReset.setEnabled(true);
        }
    }

    public boolean resetIfEmpty(String keyword) {
        // With no keyword and no filter, this runs the reset click and returns true so the caller
        // skips the search.
        if (TextUtils.isEmpty(keyword) && TextUtils.isEmpty(senderId) && TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate)) {
            filterReset.performClick();
            return true;
        }
        return false;
    }
}
