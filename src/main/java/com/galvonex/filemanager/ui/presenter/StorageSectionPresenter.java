/*
 * Controls the cached-storage screen: it finds the bars, buttons, list and empty view, and puts an
 * adapter into the list through an FSAdapterDelegate. Back, select-all and clear taps all arrive
 * in onClick and become model calls, each passing the delegate's current list. The bottom bar is
 * driven by the model's map of selected items. A loaded list is either shown, or, when empty, the
 * cache directory and DownloadCacheManager are cleared, a store reload is broadcast and the model
 * refreshes.
 */
package com.galvonex.filemanager.ui.presenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.textspan.helper.SpanHelper;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.filemanager.bean.YzjStorageData;
import com.galvonex.filemanager.helper.DownloadCacheManager;
import com.galvonex.filemanager.model.StorageSectionModel;
import com.galvonex.filemanager.ui.adapter.FSAdapter;
import com.galvonex.filemanager.ui.adapter.delegate.FSAdapterDelegate;
import com.galvonex.module.filemanager.R;
import com.galvonex.utils.PathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StorageSectionPresenter implements View.OnClickListener {

    private Activity mAct;

    private TextView bottomTitle;
    private TextView clearView;
    private TextView selectAllView;

    private View backView;
    private View bottomBar;
    private View topBar;
    private View mEmptyView;


    private RecyclerView recyclerView;

    private StorageSectionModel model;
    private FSAdapterDelegate delegate;

    /**
     * All views are looked up before initView, because initView attaches listeners and the adapter
     * to them.
     */
    public StorageSectionPresenter(Activity act, StorageSectionModel model) {
        this.mAct = act;
        this.model = model;

        topBar = act.findViewById(R.id.rl_top_bar);
        bottomBar = act.findViewById(R.id.rl_bottom_bar);
        selectAllView = act.findViewById(R.id.tv_select_all);
        bottomTitle = act.findViewById(R.id.tv_bottom_title);
        backView = act.findViewById(R.id.iv_back);
        clearView = act.findViewById(R.id.tv_clear);

        recyclerView = act.findViewById(R.id.rvDownloadFileList);
        mEmptyView = act.findViewById(R.id.ll_empty);

        initView(act);
    }

    private void initView(Activity act) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(act);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts with an empty list and is filled later through the delegate when the
        // model delivers data.
        List<YzjStorageData> dataList = new ArrayList<>();
        FSAdapter adapter = new FSAdapter(act, model, dataList);
        recyclerView.setAdapter(adapter);

        delegate = new FSAdapterDelegate(adapter);

        backView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        clearView.setOnClickListener(this);
    }

    /**
     * Returns null only if the delegate was never built; otherwise it returns the delegate's whole
     * list.
     */
    private List<YzjStorageData> getSelectedData() {
        if (null == delegate) {
            return null;
        }
        return delegate.getDataList();
    }

    private void onClearClick() {
        model.clearCache(mAct, getSelectedData());
    }

    private void onSelectAllClick() {
        model.selectAll(getSelectedData());
    }

    private void onBackClick() {
        model.refreshView();
    }

    /**
     * With no selected items the bar is hidden and nothing else happens. Otherwise the text is
     * filled with the count and the formatted total size from DownloadCacheManager (for example 3
     * items and their combined size). Both values are then colored and resized to 18 in the shown
     * string.
     */
    public void updateBottomBar() {
        // 获取已选中item
        HashMap<String, YzjStorageData> pathMap = model.getSelectedItems();

        int selectCount = pathMap.size();
        if (selectCount <= 0) {
            // 隐藏bottombar
            bottomBar.setVisibility(View.GONE);
            return;
        }

        bottomBar.setVisibility(View.VISIBLE);

        String bottomTextStr = ResourceUtils.getString(R.string.fm_select_file_format);
        String clear = String.valueOf(selectCount),
                clearSize = StringUtils2.formatFileSize(String.valueOf(DownloadCacheManager.getTotalSize(pathMap)));
        String formatStr = String.format(bottomTextStr, clear, clearSize);
        bottomTitle.setText(formatStr);
        SpanHelper.with(bottomTitle, formatStr)
                .color(R.color.theme_fc18, clear, clearSize)
                .size(18, true, clear, clearSize)
                .build();
    }

    /**
     * Sets the top bar's top margin to the system window's top inset, so the bar sits below the
     * status bar. The cast requires the bar's parent to be a LinearLayout.
     */
    public void applyWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(topBar,
                new OnApplyWindowInsetsListener() {

                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topBar.getLayoutParams();
                        params.topMargin = insets.getSystemWindowInsetTop();
                        return insets;
                    }
                });
    }

    public void clearCheck() {
        if (null != delegate) {
            delegate.clearCheck();
        }
    }

    /**
     * An empty or missing list deletes the cache directory, shows a toast, and clears
     * DownloadCacheManager. It then broadcasts LOAD_STORE_MODEL and calls refreshView, and returns
     * without touching the list views.
     */
    public void onStoragesLoaded(List<YzjStorageData> dataList) {
        if (ResourceUtils.isEmpty(dataList)) {
            // nothing left: wipe the cache directory and ask the store model to reload
            FileUtils2.deletePath(PathUtils.getFileCachePath());
            ToastUtils2.show(mAct, R.string.fm_file_cache_delete);

            DownloadCacheManager.clearAllCache();
            LocalBroadcastManager
                    .getInstance(AppContextHolder.getContext())
                    .sendBroadcast(new Intent("com.galvonex.actions.LOAD_STORE_MODEL"));
            model.refreshView();
            return;
        }
        // A non-empty list hides the empty view and shows the list before the delegate swaps in
        // the new data.
        mEmptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        selectAllView.setEnabled(!ResourceUtils.isEmpty(dataList));

        delegate.updateList(dataList);

    }

    /**
     * Dispatch compares view references, so only the three views registered in initView trigger an
     * action.
     */
    @Override
    public void onClick(View v) {
        if (v == backView) {
            onBackClick();
        } else if (v == selectAllView) {
            onSelectAllClick();
        } else if (v == clearView) {
            onClearClick();
        }
    }
}
