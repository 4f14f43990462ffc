/*
 * Runs the file tab of search: it builds a file-only search condition, shows sender, upload-time
 * and file-type filter chips, and pushes each choice into the shared FileSearchModel, which
 * dispatches queries through the presenter. Each chip keeps its checked state as a Boolean view
 * tag, and updateFilterTags rebuilds chip text, colours and the reset button from the model's
 * query after every change. Filter bar visibility follows those tags, so the bar stays shown while
 * any filter is active even when results are hidden. Cached web file results can be shown first
 * through isLocalOnly, and the model is cleared when input is cleared or the fragment detaches.
 */
package com.galvonex.search.file;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.common.util.NetworkTipUtils;
import com.galvonex.common.util.ViewUtils;
import com.galvonex.log.Logger;
import com.galvonex.module.search.R;
import com.galvonex.search.SearchListLoader;
import com.galvonex.search.SearchParam;
import com.galvonex.search.all.cache.EsPageIndexHolder;
import com.galvonex.search.base.SearchBaseFragment;
import com.galvonex.search.base.SearchManager;
import com.galvonex.search.base.SearchHost;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.file.model.FileSearchModel;
import com.galvonex.search.util.SearchResultUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchFileFragment extends SearchBaseFragment {

    private View filterLayout;
    private TextView senderTag;
    private TextView uploadTimeTag;
    private TextView fileTypeTag;
    private TextView resetButton;

    public static SearchFileFragment newInstance(int position) {
        SearchFileFragment f = new SearchFileFragment();
        f.mPosition = position;
        return f;
    }

    /**
     * Stores the checked flag in the button's tag as well as styling it; updateFilterTags and
     * setResultVisibility read that Boolean tag back.
     */
    private void setFilterButtonState(TextView button, boolean checked) {
        if (checked) {
            button.setBackgroundResource(R.drawable.condition_filter_btn_selected_bg);
            button.setTextColor(getResources().getColorStateList(R.color.fc6));
        } else {
            button.setBackgroundResource(R.drawable.condition_filter_btn_normal_bg);
            button.setTextColor(getResources().getColorStateList(R.color.fc1));
        }

        button.setTag(checked);
    }

    /**
     * Must run before updateFilterTags or setResultVisibility, since both unbox the chip tags set
     * here; a chip with no tag would throw when its tag is cast to boolean.
     */
    private void initFilterViews(View rootView) {
        filterLayout = ViewUtils.findView(rootView, R.id.search_filter_lay);
        senderTag = ViewUtils.findView(rootView, R.id.search_filter_condition_tag1);
        uploadTimeTag = ViewUtils.findView(rootView, R.id.search_filter_condition_tag2);
        fileTypeTag = ViewUtils.findView(rootView, R.id.search_filter_condition_tag3);
        resetButton = ViewUtils.findView(rootView, R.id.search_filter_condition_reset);

        senderTag.setVisibility(View.VISIBLE);
        uploadTimeTag.setVisibility(View.VISIBLE);
        fileTypeTag.setVisibility(View.VISIBLE);

        senderTag.setTag(false);
        uploadTimeTag.setTag(false);
        fileTypeTag.setTag(false);

        senderTag.setText(R.string.search_filter_sender_text);
        uploadTimeTag.setText(R.string.search_filter_upload_time_title_text);
        fileTypeTag.setText(R.string.search_filter_file_type_title_text);

        // Reset starts disabled because no chip is checked yet; updateFilterTags enables it once
        // any filter is set.
        resetButton.setEnabled(false);

        senderTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Person picking is handed to the search service; only the chosen person's id and
                // name reach the model.
                SearchManager.getService().selectPerson(getActivity(), new SearchHost.PersonCallback() {
                    @Override
                    public void onPersonSelected(PersonDetail person) {
                        onSenderSelected(person.id, person.name);
                    }
                });
            }
        });

        uploadTimeTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeFilterDialog();
            }
        });

        fileTypeTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileTypeDialog();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFilter();
            }
        });
    }

    /**
     * Clears the condition keyword and every filter field in the model, then empties the list if
     * the model's query has no keyword after resetFields, otherwise runs that keyword again with
     * the filters cleared.
     */
    private void resetFilter() {
        clearKeyword();
        FileSearchModel.getInstance().resetFields();
        updateFilterTags();
        setResultVisibility(View.GONE);
        if (TextUtils.isEmpty(FileSearchModel.getInstance().getQuery().keyWord)) {
            clearView();
        } else {
            FileSearchModel.getInstance().dispatchQuery(presenter);
        }
    }

    /**
     * Every chip is set from the model's current query, so the chips mirror the model rather than
     * the last click.
     */
    private void updateFilterTags() {
        FileItem item = FileSearchModel.getInstance().getQuery();

        // A sender counts as set only when both the display name and the id are present; either
        // one missing shows the default label.
        if (!TextUtils.isEmpty(item.sender) && !TextUtils.isEmpty(item.senderId)) {
            senderTag.setText(item.sender);
            setFilterButtonState(senderTag, true);
        } else {
            senderTag.setText(R.string.search_filter_sender_text);
            setFilterButtonState(senderTag, false);
        }

        if (!TextUtils.isEmpty(item.timeType)) {
            uploadTimeTag.setText(FileSearchModel.getInstance().getTimeText(getContext()));
            setFilterButtonState(uploadTimeTag, true);
        } else {
            uploadTimeTag.setText(R.string.search_filter_upload_time_title_text);
            setFilterButtonState(uploadTimeTag, false);
        }

        if (!TextUtils.isEmpty(item.fileType)) {
            // The catch-all type is stored as a value starting with OTHER#, so it is shown with
            // the fifth type label instead of the raw value; other types show their extension list
            // as stored, e.g. "ppt,pptx".
            if (item.fileType.startsWith("OTHER#")) {
                fileTypeTag.setText(ResourceUtils.getString2(R.string.search_filter_file_type_text5));
            } else {
                fileTypeTag.setText(item.fileType);
            }
            setFilterButtonState(fileTypeTag, true);
        } else {
            fileTypeTag.setText(R.string.search_filter_file_type_title_text);
            setFilterButtonState(fileTypeTag, false);
        }


        // Uses the tags just written by setFilterButtonState: reset is enabled and drawn in full
        // colour when at least one chip is checked.
        if ((boolean) senderTag.getTag() || (boolean) uploadTimeTag.getTag() || (boolean) fileTypeTag.getTag()) {
            resetButton.setTextColor(getResources().getColorStateList(R.color.theme_fc18));
            resetButton.setEnabled(true);
        } else {
            resetButton.setTextColor(getResources().getColorStateList(R.color.theme_fc18_50));
            resetButton.setEnabled(false);
        }

    }

    /**
     * The list holds string resource ids that serve both as labels and as the id returned on
     * selection, so the listener compares against the same constants.
     */
    private void showTimeFilterDialog() {
        List<Integer> source = new ArrayList<>();
        source.add(R.string.search_filter_time_text1);
        source.add(R.string.search_filter_time_text2);
        source.add(R.string.search_filter_time_text3);
        source.add(R.string.search_filter_time_text4);

        // Nothing is shown while the fragment has no fragment manager.
        if (getFragmentManager() != null) {
            SearchFilterDialog dialog = SearchFilterDialog.newInstance();
            dialog.setOnFilterSelectListener(new SearchFilterDialog.OnFilterSelectListener() {
                @Override
                public void onSelected(int id) {
                    // Each of the four entries maps to a fixed time type code that is passed to
                    // the model unchanged.
                    if (id == R.string.search_filter_time_text1) {
                        onTimeFilterSelected(4);
                    } else if (id == R.string.search_filter_time_text2) {
                        onTimeFilterSelected(8);
                    } else if (id == R.string.search_filter_time_text3) {
                        onTimeFilterSelected(90);
                    } else if (id == R.string.search_filter_time_text4) {
                        onTimeFilterSelected(91);
                    }
                }
            }).setSource(source).setTitle(getString(R.string.search_filter_upload_time_title_text)).show(getFragmentManager(), SearchFilterDialog.TAG);

            // Any visible network tip is dismissed once the dialog is shown.
            if (NetworkTipUtils.isShowing(getActivity())) {
                NetworkTipUtils.dismiss(getActivity());
            }
        }
    }

    private void showFileTypeDialog() {
        List<Integer> source = new ArrayList<>();
        source.add(R.string.search_filter_file_type_text1);
        source.add(R.string.search_filter_file_type_text2);
        source.add(R.string.search_filter_file_type_text3);
        source.add(R.string.search_filter_file_type_text4);
        source.add(R.string.search_filter_file_type_text5);

        if (getFragmentManager() != null) {
            SearchFilterDialog dialog = SearchFilterDialog.newInstance();
            dialog.setOnFilterSelectListener(new SearchFilterDialog.OnFilterSelectListener() {
                @Override
                public void onSelected(int id) {
                    // File types are sent as comma-separated extension lists; the last entry sends
                    // the OTHER# value that updateFilterTags recognises.
                    if (id == R.string.search_filter_file_type_text1) {
                        onFileTypeSelected("ppt,pptx");
                    } else if (id == R.string.search_filter_file_type_text2) {
                        onFileTypeSelected("doc,docx");
                    } else if (id == R.string.search_filter_file_type_text3) {
                        onFileTypeSelected("xls,xlsx");
                    } else if (id == R.string.search_filter_file_type_text4) {
                        onFileTypeSelected("pdf");
                    } else if (id == R.string.search_filter_file_type_text5) {
                        onFileTypeSelected("OTHER#FILE#TPYE");
                    }
                }
            }).setSource(source).setTitle(getString(R.string.search_filter_file_type_title_text)).show(getFragmentManager(), SearchFilterDialog.TAG);

            if (NetworkTipUtils.isShowing(getActivity())) {
                NetworkTipUtils.dismiss(getActivity());
            }
        }
    }

    /**
     * The three filter handlers share one order: clear the condition keyword, update the model
     * with the presenter, refresh the chips, then hide results; setResultVisibility keeps the
     * filter bar shown if the refreshed chips report a checked filter.
     */
    private void onSenderSelected(String senderId, String sendName) {
        clearKeyword();
        FileSearchModel.getInstance().setSender(presenter, sendName, senderId);
        updateFilterTags();
        setResultVisibility(View.GONE);
    }

    private void onTimeFilterSelected(int type) {
        clearKeyword();
        FileSearchModel.getInstance().setTimeRangeByType(presenter, type);
        updateFilterTags();
        setResultVisibility(View.GONE);
    }

    private void onFileTypeSelected(String type) {
        clearKeyword();

        // Analytics fire only for a non-empty type.
        if (!TextUtils.isEmpty(type)) {
            AnalyticsUtils.traceSearch("file_search_type_click", loadMoreEnabled, refreshEnabled);
        }

        FileSearchModel.getInstance().setFileType(presenter, type);
        updateFilterTags();
        setResultVisibility(View.GONE);
    }

    /**
     * Builds the condition shared by the loader, presenter and adapter: files only, no people or
     * groups, 10 results per page and 10 at most.
     */
    @Override
    protected void initView() {
        completeCount = 3;
        searchCondition = new SearchParam();
        searchCondition.setPageSize(10);
        searchCondition.setMaxCount(10);

        searchCondition.setSearchPerson(false);
        searchCondition.setSearchGroup(false);
        searchCondition.setFileMode(true);
        searchCondition.setSearchFile(true);

        searchCondition.setFromMessageSearch(loadMoreEnabled);
        searchCondition.setFromCollectSearch(refreshEnabled);

        // The loader is created and started here, so searchCondition exists before clearKeyword or
        // search use it.
        searchHelper = new SearchListLoader(this, searchCondition);
        searchHelper.start();
    }

    /**
     * Returns the tab to its empty state: results cleared, model filters reset, chips back to
     * defaults, filter bar hidden, loader reloaded and adapter emptied; the model itself is
     * cleared last.
     */
    @Override
    public void onInputCleared() {
        clearView();
        clearKeyword();
        FileSearchModel.getInstance().resetFields();
        updateFilterTags();
        filterLayout.setVisibility(View.GONE);
        searchHelper.reload();

        if (adapter != null) {
            adapter.reset();
        }
        updateFilterTags();
        FileSearchModel.getInstance().clear();
    }

    /**
     * Fills the list from cached web file results and returns true if any exist, else returns
     * false. Three cached groups are read, each capped at 10 items when the holder reports a
     * result for that type, and each page is removed from the cache once taken.
     */
    @Override
    public boolean isLocalOnly() {
        List<SearchInfo> all = new ArrayList<>();
        List<SearchInfo> plans = EsPageIndexHolder.getInstance().getHelper().getCachedList(SearchInfo.SEARCHTYPE_WEB_FILE);
        List<SearchInfo> files = EsPageIndexHolder.getInstance().getHelper().getCachedList(SearchInfo.SEARCHTYPE_WEB_YUN_FILE);
        List<SearchInfo> schedules = EsPageIndexHolder.getInstance().getHelper().getCachedList(SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE);

        int plansLength = 0;
        int filesLength = 0;
        if (plans != null && plans.size() > 0) {
            if (EsPageIndexHolder.getInstance().hasResult(SearchInfo.SEARCHTYPE_WEB_FILE)) {
                plans = SearchResultUtils.limitList(plans, 10);
            }
            all.addAll(plans);
            EsPageIndexHolder.getInstance().getHelper().removePage(SearchInfo.SEARCHTYPE_WEB_FILE);
            // plansLength counts only the first group, while filesLength takes all.size(), the
            // total of the first two: groups of 10 and 5 items give 10 and 15.
            plansLength = plans.size();
        }

        if (files != null && files.size() > 0) {
            if (EsPageIndexHolder.getInstance().hasResult(SearchInfo.SEARCHTYPE_WEB_YUN_FILE)) {
                files = SearchResultUtils.limitList(files, 10);
            }

            all.addAll(files);
            EsPageIndexHolder.getInstance().getHelper().removePage(SearchInfo.SEARCHTYPE_WEB_YUN_FILE);
            filesLength = all.size();
        }

        if (schedules != null && schedules.size() > 0) {
            if (EsPageIndexHolder.getInstance().hasResult(SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE)) {
                schedules = SearchResultUtils.limitList(schedules, 10);
            }
            all.addAll(schedules);
            EsPageIndexHolder.getInstance().getHelper().removePage(SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE);
        }

        if (all.size() > 0) {
            Logger.d("asos", "载入前置数据 ：" + all.size() + "条");
            // Rows are ordered by SearchInfo's natural ordering, and the adapter is reset so only
            // this merged list is shown.
            Collections.sort(all);
            adapter.reset();
            adapter.appendData(all, true);
            setResultVisibility(View.VISIBLE);
            // A preselected group scrolls the list to that group's offset, and the preselection is
            // set back to -1 so it applies only once.
            if (EsPageIndexHolder.getInstance().getSelectedIndex() == SearchInfo.SEARCHTYPE_WEB_YUN_FILE) {
                mListView.setSelection(plansLength);
                EsPageIndexHolder.getInstance().setSelectedIndex(-1);
            }

            if (EsPageIndexHolder.getInstance().getSelectedIndex() == SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE) {
                mListView.setSelection(filesLength);
                EsPageIndexHolder.getInstance().setSelectedIndex(-1);
            }

            searchHelper.showAllLoading();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void clearKeyword() {
        super.clearKeyword();

        if (searchCondition != null) {
            searchCondition.setIncludeLocal(true);
            searchCondition.setIncludeRemote(true);
            searchCondition.setIncludeCache(true);

            if (presenter != null) {
                presenter.setCondition(searchCondition);
                if (adapter != null) {
                    adapter.setSearchCondition(searchCondition);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fag_search_tab_file;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and kept, so later calls return it without repeating the
        // init steps; initView runs first so searchCondition exists before the other views are set
        // up.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), null);
            initView();
            initEmptyView(rootView);
            initFilterViews(rootView);
            initListView(rootView);
            initHistoryView(rootView);
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // FileSearchModel is reached through getInstance, so its query is cleared here instead of
        // being left for the next fragment.
        FileSearchModel.getInstance().clear();
    }


    @Override
    protected void setResultVisibility(int visibility) {
        super.setResultVisibility(visibility);
        // Results follow the given visibility, but the filter bar is forced visible while any chip
        // tag is true, so active filters stay reachable with results hidden.
        if ((boolean) senderTag.getTag() || (boolean) uploadTimeTag.getTag() || (boolean) fileTypeTag.getTag()) {
            filterLayout.setVisibility(View.VISIBLE);
        } else {
            filterLayout.setVisibility(visibility);
        }

    }

    @Override
    public void search(String keyword) {
        // The keyword is set on the condition after clearKeyword, which empties it; the presenter
        // holds the same condition object.
        clearKeyword();
        searchCondition.setKeyWord(keyword);
        // The keyword is also written into the model's query, which holds the filter fields too,
        // so dispatchQuery sends the keyword together with them.
        FileSearchModel.getInstance().getQuery().keyWord = keyword;
        FileSearchModel.getInstance().dispatchQuery(presenter);
    }
}
