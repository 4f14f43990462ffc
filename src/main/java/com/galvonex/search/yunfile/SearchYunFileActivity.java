/*
 * Screen for searching cloud-drive files by keyword and picking some to return to the caller.
 * Typed text passes through InputDammingWatcher, and once it settles SearchListLoader runs a
 * keyword search. Results arrive in onSearchResult, which appends the extracted files to the
 * FileListModel shown in a footer-wrapped RecyclerView. Stopping the scroll on the last row while
 * the footer is idle requests the next page. Row taps toggle entries in selectedFiles, which
 * drives the send button. Send returns that list; cancel, back and the left title button return
 * code 10086 with no data.
 */
package com.galvonex.search.yunfile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.HeaderAndFooterRecyclerViewAdapter;
import com.melvenix.android.ui.adapter.RecyclerViewAdapter;
import com.melvenix.android.ui.adapter.RecyclerViewUtils;
import com.melvenix.android.ui.filelist.FileListModel;
import com.melvenix.android.ui.itemView.BaseRecyclerItemHolder;
import com.melvenix.android.ui.view.LoadingFooter;
import com.galvonex.common.util.NetworkTipUtils;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.common.util.ThreadUtils;
import com.galvonex.common.util.ViewUtils;
import com.galvonex.search.SearchListLoader;
import com.galvonex.search.SearchParam;
import com.galvonex.search.base.SearchContract;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.file.FileItem;
import com.galvonex.search.util.InputDammingWatcher;
import com.galvonex.search.util.SearchResultUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchYunFileActivity extends SwipeBackActivity implements SearchContract.SearchView {
    /**
     * Passed to FileListModel, and also decides whether tapping the row body itself toggles
     * selection.
     */
    private boolean selectOnClick = true;

    private EditText searchEditText;
    private TextView cancelView;
    private ImageView clearView;
    private RecyclerView fileListView;
    private LinearLayout emptyView;
    private HeaderAndFooterRecyclerViewAdapter listAdapter;
    private LoadingFooter loadingFooter;
    private FileListModel fileSelection;
    private SearchParam searchOptions;
    private SearchListLoader presenter;

    private String keyword;
    /**
     * Written in onScrolled and read in onScrollStateChanged to detect that the list end is
     * visible.
     */
    private int lastVisiblePosition;
    private BaseRecyclerItemHolder.ItemListener itemClickListener = new BaseRecyclerItemHolder.ItemListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Ignores clicks when no files are loaded or the position is outside the loaded list.
            if (fileSelection.isEmpty() || position >= fileSelection.getSize()) {
                return;
            }
            fileSelection.getFileInfo(position);
            int viewId = view.getId();
            // The checkbox, the left check icon and, when selectOnClick is set, the rest of the
            // row all toggle selection; only the image view does not.
            if (viewId == R.id.item_check) {
                toggleSelection(position);
            } else if (viewId == R.id.item_image) {
                // clicks on the image do not change the selection
            } else if (viewId == R.id.left_check_icon) {
                toggleSelection(position);
            } else if (selectOnClick) {
                toggleSelection(position);
            }
        }
    };

    /**
     * Kept equal to selectedFiles.size(), since toggleSelection changes both together.
     */
    private int selectedCount = 0;
    private List<KdFileInfo> selectedFiles = new ArrayList<>();

    /**
     * Calls super.finish() directly and passes 0, 0 so the screen closes with no exit animation.
     */
    private void finishWithResult(int resultCode, Intent intent) {
        setResult(resultCode, intent);
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void initModels() {
        fileSelection = new FileListModel(selectOnClick);

        searchOptions = new SearchParam();
        searchOptions.setSearchDoc(true);
        // Each search page asks for up to 50 results, with document results enabled.
        searchOptions.setPageSize(50);

        presenter = new SearchListLoader(this, searchOptions);

    }

    private LoadingFooter.State getFooterState() {
        return loadingFooter.getState();
    }

    private void bindViews(View decorView) {
        searchEditText = ViewUtils.findView(decorView, R.id.common_search_et);
        cancelView = ViewUtils.findView(decorView, R.id.common_search_cancel_tv);
        clearView = ViewUtils.findView(decorView, R.id.common_search_clear_iv);
        fileListView = ViewUtils.findView(decorView, R.id.fileListRv);
        emptyView = ViewUtils.findView(decorView, R.id.fag_nofile_view);

    }

    /**
     * Matches by getTpOrFileId ignoring case rather than by object identity, so a file object
     * built from a later page still matches an earlier selection. Returns -1 when there is no
     * match.
     */
    private int indexOfFile(List<KdFileInfo> files, KdFileInfo file) {
        for (KdFileInfo _file : files) {
            if (_file.getTpOrFileId().equalsIgnoreCase(file.getTpOrFileId())) {
                return files.indexOf(_file);
            }
        }
        return -1;
    }

    private void bindListeners() {
        InputDammingWatcher damper = new InputDammingWatcher();
        damper.setListener(new InputDammingWatcher.InputListener() {
            @Override
            public void onInputChanged(String input) {
                // Runs on every change, so the clear icon shows only while there is text.
                int vis = TextUtils.isEmpty(input) ? View.GONE : View.VISIBLE;
                clearView.setVisibility(vis);
            }

            @Override
            public void onInputSettled(String input) {
                // Empty input neither clears the list nor searches; the clear button does the
                // clearing.
                if (TextUtils.isEmpty(input)) {
                    return;
                }

                keyword = input;
                presenter.searchKeyword(keyword);
            }
        });
        searchEditText.addTextChangedListener(damper);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(10086, null);
            }
        });
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher, which hides the clear icon and, because
                // the input is empty, starts no search.
                searchEditText.setText("");
                // Only the displayed list is cleared; selectedFiles and the send button keep their
                // state.
                fileSelection.clear();
                listAdapter.notifyDataSetChanged();
            }
        });
        fileListView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // No further page is requested while one is loading or after the loader has
                // reported the end.
                if (getFooterState() == LoadingFooter.State.Loading || getFooterState() == LoadingFooter.State.TheEnd) {
                    return;
                }

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // totalItemCount is the adapter's count, so the last row must be visible. For
                // example, with 21 rows lastVisiblePosition must be 20. visibleItemCount > 1 stops
                // a trigger when only one row is on screen.
                if ((visibleItemCount > 1) && (newState == RecyclerView.SCROLL_STATE_IDLE) && (lastVisiblePosition == totalItemCount - 1)) {

                    // The footer is set to Loading first so repeated scroll stops cannot request
                    // the same page twice; onFooterStateChanged later moves it on.
                    loadingFooter.setState(LoadingFooter.State.Loading);
                    presenter.showFileResult(new FileItem(keyword));
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);

                // While offline, lastVisiblePosition stops updating, so a scroll stop can only act
                // on the last position seen while connected.
                if (!NetworkUtils.isConnected()) {
                    return;
                }

                RecyclerView.LayoutManager layoutManager = view.getLayoutManager();

                // GridLayoutManager extends LinearLayoutManager, so this first branch already
                // handles the grid set in initViews.
                if (layoutManager instanceof LinearLayoutManager) {
                    lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                } else if (layoutManager instanceof GridLayoutManager) {
                    lastVisiblePosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                }
            }
        });
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTitleBgColorAndStyle(R.color.titlebar_common_background, true, true);
        titleBar.setTopTextColor(R.color.fc1);
        titleBar.setLeftBtnIcon(R.drawable.selector_nav_btn_back_dark);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(10086, null);
            }
        });
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection(RESULT_OK);
            }
        });
        titleBar.setTopTitle(R.string.myfile_yunpan);
        titleBar.setRightBtnText(R.string.file_send);
        // The send button starts disabled and is enabled by updateSendButton once something is
        // selected.
        titleBar.setRightBtnEnable(false);
    }

    private void initViews() {
        // A one-column grid, so rows lay out as a list.
        fileListView.setLayoutManager(new GridLayoutManager(this, 1));

        RecyclerViewAdapter listAdapter = new RecyclerViewAdapter(this, itemClickListener);
        listAdapter.setItems(fileSelection.getItems());

        // The row adapter is wrapped so the loading footer view can be appended after the rows.
        this.listAdapter = new HeaderAndFooterRecyclerViewAdapter(listAdapter);
        this.loadingFooter = new LoadingFooter(this);
        this.loadingFooter.setTextColorRes(this.getResources().getColor(R.color.fc2));
        fileListView.setAdapter(this.listAdapter);
        RecyclerViewUtils.setFooterView(fileListView, loadingFooter.getView());
    }


    @Override
    public void onSearchResult(int totalCnt, List<SearchInfo> result, String msg, boolean noMore) {
        // Results that arrive after the screen starts finishing are dropped.
        if (isFinishing()) return;

        // Non-empty pages are appended rather than replacing the list; resetSearch is what clears
        // it before a new keyword.
        if (result != null && !result.isEmpty()) {
            List<KdFileInfo> items = SearchResultUtils.extractFiles(result);

            fileSelection.addFilesSimple(items);
            listAdapter.notifyDataSetChanged();

            emptyView.setVisibility(View.GONE);
        } else {
            // An empty page after earlier pages leaves the list as it is. The empty view appears
            // only when nothing has been loaded.
            if (fileSelection.getSize() > 0) {
                return;
            }
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onSuggestResults(List<SearchInfo> result, String msg) {
    }

    @Override
    public void setPresenter(SearchContract.SearchPresenter presenter) {

    }


    @Override
    public void resetSearch() {
        // The footer goes to Loading so scroll paging stays off until the loader reports a new
        // footer state.
        loadingFooter.setState(LoadingFooter.State.Loading);

        emptyView.setVisibility(View.GONE);

        fileSelection.clear();
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFooterStateChanged(LoadingFooter.State newState) {
        if (isFinishing()) return;

        loadingFooter.setState(newState);
    }

    private void toggleSelection(int index) {
        // Selection is tracked twice: in selectedFiles by id, and in the row item's checked flag.
        // Both flip together, and the count then drives the send button. For example, selecting
        // two files and then unselecting one leaves a count of 1.
        KdFileInfo toToggle = fileSelection.getFileInfo(index);
        int location = indexOfFile(selectedFiles, toToggle);
        if (location >= 0) {
            selectedFiles.remove(location);
            fileSelection.getItem(index).setChecked(false);
            selectedCount--;
        } else {
            selectedFiles.add(toToggle);
            fileSelection.getItem(index).setChecked(true);
            selectedCount++;
        }
        updateSendButton(selectedCount);
    }

    private void finishWithSelection(int resultCode) {
        Intent data = new Intent();
        // The cast relies on selectedFiles being an ArrayList, which is Serializable.
        data.putExtra("fileList", (Serializable) selectedFiles);
        finishWithResult(resultCode, data);
    }

    private void updateSendButton(int count) {
        // With nothing selected the button is disabled and shows the plain label; otherwise the
        // label is formatted with the count.
        if (count == 0) {
            getTitleBar().getTopRightBtn().setEnabled(false);
            getTitleBar().setRightBtnText(R.string.file_send);
        } else {
            getTitleBar().getTopRightBtn().setEnabled(true);
            getTitleBar().setRightBtnText(getString(R.string.file_send_size, count));
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult(10086, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity_yunfile_search);
        initActionBar(this);
        bindViews(getWindow().getDecorView());
        initModels();
        initViews();
        bindListeners();

        // The network tip is posted 150 ms after creation on the main handler, and onPause hides
        // it if it is still showing.
        ThreadUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NetworkTipUtils.show(SearchYunFileActivity.this);
            }
        }, 150);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (NetworkTipUtils.isShowing(this)) {
            NetworkTipUtils.hide(this);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The loader is started on every onStart, including each return to the foreground, not
        // just the first.
        presenter.start();
    }
}
