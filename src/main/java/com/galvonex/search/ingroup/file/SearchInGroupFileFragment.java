/*
 * Shows in-group file search results in a list and lets the user narrow them by upload time, file
 * type and uploader. search resets the views and builds a JSON request from the keyword, the page
 * counter searchType, a page size of 10, the group, sender, time and file extension. It then
 * passes the request to InGroupSearchPresenter, whose setView registers this fragment as its
 * InGroupSearchView. The showLoading, showResults, showEmpty and showError methods update the
 * list. Each filter choice sets its field and reruns search from page 1, while the footer loads
 * further pages through onTypeSelected. updateFilterViews copies the filter fields onto the three
 * filter tags and the reset button.
 */
package com.galvonex.search.ingroup.file;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.module.search.R;
import com.galvonex.search.SearchParam;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.file.SearchFileAdapter;
import com.galvonex.search.file.SearchFileItemClickListener;
import com.galvonex.search.ingroup.BaseSearchInGroupFragment;
import com.galvonex.search.ingroup.event.GroupPersonSelectedEvent;
import com.galvonex.search.ingroup.model.GroupSearchManager;
import com.galvonex.search.ingroup.presenter.InGroupSearchPresenter;
import com.galvonex.search.ingroup.presenter.InGroupSearchView;
import com.galvonex.search.ingroup.presenter.SearchInGroupCallback;
import com.galvonex.search.home.event.EditClearEvent;
import com.galvonex.search.route.SearchRouter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchInGroupFileFragment extends BaseSearchInGroupFragment implements InGroupSearchView {

    /**
     * A new dialog is built on each tap of the time or type tag. The selection callbacks dismiss
     * whichever dialog this field holds at that moment.
     */
    private DialogBottom bottomDialog;

    /**
     * Sent as "time" in every request. onTimeSelected sets it to "4", "8", "90" or "91". An empty
     * value makes updateFilterViews show the default upload-time title.
     */
    private String time = "";

    /**
     * Holds comma-separated extensions, or the value that begins with OTHER#. updateFilterViews
     * shows the extensions as text, but shows the localized label for the OTHER# value.
     */
    private String fileExt = ""; // 按文件类型过滤

    /**
     * search and onTypeSelected store the current keyword here before each request.
     */
    private SearchParam keywordController;
    private SearchFileAdapter fileAdapter;
    /**
     * Added to the list only when isLocalOnly shows cached files. showLoading, resetResultViews
     * and showResults remove it again.
     */
    private View mHeaderView;


    public static SearchInGroupFileFragment newInstance() {
        SearchInGroupFileFragment fragment = new SearchInGroupFileFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // EventBus throws if a subscriber registers twice, so the check guards against
        // onActivityCreated running again on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the presenter started in startPresenter, then unregisters the subscriber
        // registered in onActivityCreated.
        searchCondition.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showEmpty(int count) {
        // Returns early when no activity or context is attached or the activity is finishing, so a
        // late presenter answer changes nothing.
        if (getActivity() == null || getContext() == null || getActivity().isFinishing()) {
            return;
        }
        searchingProgress.setVisibility(View.GONE);
        footerMoreView.setVisibility(View.GONE);
        // The no-results text replaces the list only when nothing has been loaded yet, so an empty
        // later page leaves earlier results on screen. The message names the keyword, or groupName
        // (the picked person's name) when the keyword is empty.
        if (fileAdapter.getCount() <= 0) {
            mListView.setVisibility(View.GONE);
            String showWord = !TextUtils.isEmpty(keyword) ? keyword : groupName;
            noResultText.setText(ResourceUtils.getFormattedString(R.string.search_main_no_results_tips_format, showWord));
            mEmptyView.setVisibility(View.VISIBLE);
        }
        // 刷新filterbar
        updateFilterViews();
    }

    @Override
    public void showError(String error, int count) {
        // The spinner is hidden even when the activity is gone; only the toast needs a live
        // activity.
        searchingProgress.setVisibility(View.GONE);
        // showResults raises this counter when more pages exist; an error leaves it, so the failed
        // page is requested again.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showLoading() {
        // Removes the cached-files header so it never sits above live results.
        searchingProgress.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mListView.removeHeaderView(mHeaderView);
    }

    /**
     * Empties the adapter and hides every result view. It then redraws the filter tags from the
     * current filter fields, so callers that changed or cleared those fields first see the tags
     * match.
     */
    public void resetResultViews() {
        fileAdapter.reset();
        mListView.removeHeaderView(mHeaderView);
        mListView.setVisibility(View.GONE);
        searchingProgress.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        noResultText.setText("");
        footerMoreView.setVisibility(View.GONE);
        updateFilterViews();
    }

    @Override
    public boolean isLocalOnly() {
        // Shows the latest files held by GroupSearchManager under the header. Returns true whether
        // or not any cached files exist.
        List<SearchInfo> datas = GroupSearchManager.getInstance().getLatestFiles();
        if (datas != null && datas.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
            noResultText.setText("");
            mListView.addHeaderView(mHeaderView);
            mListView.setVisibility(View.VISIBLE);
            footerMoreView.setVisibility(View.VISIBLE);
            // Here the footer opens the full chat-files page. showResults later replaces this
            // listener with one that loads the next page.
            footerMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSearchPage();
                }
            });
            fileAdapter.setData(datas);
            return true;
        } else {
            return true;
        }

    }

    @Override
    public void showResults(List<SearchInfo> xtFiles, boolean hasMore, int count) {
        if (getActivity() == null || getContext() == null || getActivity().isFinishing()) {
            return;
        }
        searchingProgress.setVisibility(View.GONE);
        // Each page is appended after the ones already loaded. Only resetResultViews empties the
        // adapter, before page 1.
        fileAdapter.appendData(xtFiles,true);
        fileAdapter.notifyDataSetChanged();
        mListView.removeHeaderView(mHeaderView);
        mListView.setVisibility(View.VISIBLE);
        filterLayout.setVisibility(View.VISIBLE);
        // When more pages exist, the footer fetches the next one and searchType moves on. For
        // example, after page 1 returns with hasMore, searchType becomes 2, and onTypeSelected
        // then sends "2" as "page".
        if (hasMore) {
            footerMoreView.setVisibility(View.VISIBLE);
            footerMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTypeSelected(pageIndex);
                }
            });
            searchType++;
        } else {
            footerMoreView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListView(View view) {
        super.initListView(view);
        // The adapter and the item click listener both get keywordController, the same SearchParam
        // that search and onTypeSelected update with the current keyword.
        fileAdapter = new SearchFileAdapter(getActivity(), keywordController);
        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.search_list_header_title, null);
        mListView.setAdapter(fileAdapter);
        SearchFileItemClickListener searchFileItemClickListener = new SearchFileItemClickListener(getActivity(), fileAdapter, keywordController);
        searchFileItemClickListener.setSearchType(2);
        mListView.setOnItemClickListener(searchFileItemClickListener);
    }

    @Override
    protected void initData() {
        // pageIndex 2 goes to the presenter's constructor. It is also the type that search and the
        // footer pass to searchCondition.search.
        pageIndex = 2;
        keywordController = new SearchParam();
        searchCondition = new InGroupSearchPresenter(pageIndex);
        startPresenter(searchCondition);
    }

    public void startPresenter(SearchInGroupCallback callback) {
        searchCondition.setView(this);
        searchCondition.onStart();
    }

    @Override
    protected void refreshView() {
        // resetSearchState runs before resetResultViews, so the time and type tags redraw as
        // cleared. The presenter's keyword is also blanked.
        resetSearchState();
        resetResultViews();
        if (filterPopWindow != null) {
            filterPopWindow.clearCheck();
        }
        if (searchCondition != null) {
            searchCondition.setKeyword("");
        }
    }

    @Override
    protected void initListeners() {
        // updateFilterViews unboxes each tag as a boolean, and a null tag would throw there, so
        // every tag starts as false.
        filterTag1.setVisibility(View.VISIBLE);
        filterTag2.setVisibility(View.VISIBLE);
        filterTag3.setVisibility(View.VISIBLE);
        filterTag1.setTag(false);
        filterTag2.setTag(false);
        filterTag3.setTag(false);
        filterTag1.setText(R.string.search_filter_upload_time_title_text);
        filterTag2.setText(R.string.search_filter_file_type_title_text);
        filterTag3.setText(R.string.search_filter_uploader_title_text);
        filterReset.setEnabled(false);
        // The four time options map to the codes 4, 8, 90 and 91, which onTimeSelected turns into
        // the "time" value.
        filterTag1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog = new DialogBottom(getActivity());
                List<Integer> time = new ArrayList<>();
                time.add(R.string.search_filter_time_text1);
                time.add(R.string.search_filter_time_text2);
                time.add(R.string.search_filter_time_text3);
                time.add(R.string.search_filter_time_text4);
                bottomDialog.showResIds(time, new DialogBottom.ResIdSelectListener() {
                    @Override
                    public void onResIdSelected(int resId) {
                        bottomDialog.dismiss();
                        if (resId == R.string.search_filter_time_text1) {
                            onTimeSelected(4);
                        } else if (resId == R.string.search_filter_time_text2) {
                            onTimeSelected(8);
                        } else if (resId == R.string.search_filter_time_text3) {
                            onTimeSelected(90);
                        } else if (resId == R.string.search_filter_time_text4) {
                            onTimeSelected(91);
                        }
                    }
                });
            }
        });
        // Each type option sets fileExt and reruns search. An id not listed here leaves fileExt
        // unchanged but still searches.
        filterTag2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog = new DialogBottom(getActivity());
                List<Integer> fileType = new ArrayList<>();
                fileType.add(R.string.search_filter_file_type_text1);
                fileType.add(R.string.search_filter_file_type_text2);
                fileType.add(R.string.search_filter_file_type_text3);
                fileType.add(R.string.search_filter_file_type_text4);
                fileType.add(R.string.search_filter_file_type_text5);
                bottomDialog.showResIds(fileType, new DialogBottom.ResIdSelectListener() {
                    @Override
                    public void onResIdSelected(int resId) {
                        bottomDialog.dismiss();
                        if (resId == R.string.search_filter_file_type_text1) {
                            fileExt = "ppt,pptx";
                        } else if (resId == R.string.search_filter_file_type_text2) {
                            fileExt = "doc,docx";
                        } else if (resId == R.string.search_filter_file_type_text3) {
                            fileExt = "xls,xlsx";
                        } else if (resId == R.string.search_filter_file_type_text4) {
                            fileExt = "pdf";
                        } else if (resId == R.string.search_filter_file_type_text5) {
                            // updateFilterViews recognizes this value by its OTHER# prefix.
                            fileExt = "OTHER#FILE#TPYE";
                        }
                        searchByFileType();
                    }
                });
            }
        });
        filterTag3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuickSearch();
            }
        });
        filterReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every filter and paging field before resetResultViews, so the tags redraw
                // unselected. The search reruns only when a keyword is present; otherwise the list
                // stays empty.
                lastInputTime = 0;
                searchType = 1;
                filterCondition = "";
                time = "";
                senderId = "";
                groupName = "";
                fileExt = "";
                resetResultViews();
                setFilterSelected(filterTag1, false);
                setFilterSelected(filterTag2, false);
                setFilterSelected(filterTag3, false);
                filterReset.setTextColor(getResources().getColorStateList(R.color.theme_fc18_50));
                filterReset.setEnabled(false);
                if (!TextUtils.isEmpty(keyword)) {
                    search(keyword);
                }
            }
        });
    }

    @Override
    public void onTypeSelected(int type) {
        // Offline, it shows a toast and sends nothing.
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(mActivity, R.string.search_toast_tips_net_available, Toast.LENGTH_SHORT).show();
            return;
        }
        // Fetches the page held in searchType without resetting the views, so showResults appends
        // it. The keyword and filters are sent exactly as the last search left them.
        keywordController.setKeyWord(keyword);
        JSONObject object = new JSONObject();
        try {
            object.put("word", keyword);
            object.put("page", String.valueOf(searchType));
            // The page size of 10 is sent as a string, like the page number.
            object.put("count", String.valueOf(10));
            object.put("groupId", groupId);
            object.put("senderId", senderId);
            object.put("time", time);
            object.put("fileExt", fileExt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        searchCondition.search(type, keyword, object);
    }

    @Override
    public void search(String keyword) {
        // Starts over at page 1: the counter is reset and the results are cleared before sending,
        // so showResults appends onto an empty adapter.
        searchType = 1;
        lastInputTime = 0;
        resetResultViews();
        keywordController.setKeyWord(keyword);
        JSONObject object = new JSONObject();
        try {
            object.put("word", keyword);
            object.put("page", String.valueOf(searchType));
            object.put("count", String.valueOf(10));
            object.put("groupId", groupId);
            object.put("senderId", senderId);
            object.put("time", time);
            object.put("fileExt", fileExt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The type argument is pageIndex (2, set in initData), the same value the footer passes to
        // onTypeSelected.
        searchCondition.search(pageIndex, keyword, object);
    }

    /**
     * 跳转到文件搜索页面
     */
    private void openSearchPage() {
        // Does nothing once the fragment has no activity.
        if (getActivity() != null) {
            SearchRouter.openChatFiles(getActivity(), groupId, groupAdmin);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditClearEvent(EditClearEvent event) {
        refreshView();
    }

    /**
     * Priority 1 makes EventBus deliver this event here before lower-priority subscribers on the
     * same thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onSelectGroupMemCallback(GroupPersonSelectedEvent event) {
        // Ignored while this page is not visible to the user.
        if (!visibleToUser) {
            return;
        }
        senderId = event.personId;
        groupName = event.name;
        // A search needs both the id and the name to be non-empty. Otherwise the fields are still
        // overwritten and a toast is shown, and the next updateFilterViews shows the uploader tag
        // unselected.
        if (!TextUtils.isEmpty(senderId) && !TextUtils.isEmpty(groupName)) {
            search(keyword);
        } else {
            Toast.makeText(mActivity, R.string.search_tips_ext2, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Records the choice in analytics, stores it as the string sent in "time", and keeps the
     * option's label in filterCondition for the time tag. It then reruns search from page 1. An id
     * outside the four cases leaves both fields unchanged but still searches.
     */
    private void onTimeSelected(int id) {
        AnalyticsUtils.track("group_search_file_time", null, String.valueOf(id));
        switch (id) {
            case 4:
                time = "4";
                filterCondition = ResourceUtils.getString(R.string.search_filter_time_text1);
                break;
            case 8:
                time = "8";
                filterCondition = ResourceUtils.getString(R.string.search_filter_time_text2);
                break;
            case 90:
                time = "90";
                filterCondition = ResourceUtils.getString(R.string.search_filter_time_text3);
                break;
            case 91:
                time = "91";
                filterCondition = ResourceUtils.getString(R.string.search_filter_time_text4);
                break;
            default:
                break;
        }
        search(keyword);
    }

    private void searchByFileType() {
        // The analytics event carries the raw fileExt value, for example "doc,docx".
        AnalyticsUtils.track("group_search_file_type", null, fileExt);
        search(keyword);
    }

    /**
     * Each tag shows its chosen value and is marked selected when its filter is set; otherwise it
     * shows its default title. The uploader tag needs both senderId and groupName. The reset
     * button is enabled when any tag reads true; for example, a time filter alone enables it.
     */
    private void updateFilterViews() {
        if (!TextUtils.isEmpty(time)) {
            filterTag1.setText(filterCondition);
            setFilterSelected(filterTag1, true);
        } else {
            filterTag1.setText(R.string.search_filter_upload_time_title_text);
            setFilterSelected(filterTag1, false);
        }
        if (!TextUtils.isEmpty(fileExt)) {
            filterTag2.setText(fileExt.startsWith("OTHER#") ? ResourceUtils.getString(R.string.search_filter_file_type_text5) : fileExt);
            setFilterSelected(filterTag2, true);
        } else {
            filterTag2.setText(R.string.search_filter_file_type_title_text);
            setFilterSelected(filterTag2, false);
        }
        if (TextUtils.isEmpty(senderId) || TextUtils.isEmpty(groupName)) {
            filterTag3.setText(R.string.search_filter_uploader_title_text);
            setFilterSelected(filterTag3, false);
        } else {
            filterTag3.setText(groupName);
            setFilterSelected(filterTag3, true);
        }
        if ((boolean) filterTag1.getTag()
                || (boolean) filterTag2.getTag()
                || (boolean) filterTag3.getTag()) {
            filterReset.setTextColor(getResources().getColorStateList(R.color.theme_fc18));
            filterReset.setEnabled(true);
        } else {
            filterReset.setTextColor(getResources().getColorStateList(R.color.theme_fc18_50));
            filterReset.setEnabled(false);
        }
    }

    @Override
    protected void resetSearchState() {
        // filterCondition is left as it is, because updateFilterViews ignores it while time is
        // empty.
        super.resetSearchState();
        time = "";
        fileExt = "";
    }

    @Override
    public void onClick(View v) {

    }
}
