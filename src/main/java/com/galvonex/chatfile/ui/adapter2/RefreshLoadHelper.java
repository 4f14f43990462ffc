/*
 * Combines pull-to-refresh with paged load-more for a file list shown through a BaseGFTabAdapter.
 * A pull asks the FileOperationListener to reload. Callers feed each page back through
 * onFileListLoaded, which fills the adapter and records the next PageParams, and a bottom pull
 * then requests that page through onItemChanged. A refresh closes through finishRefreshing on
 * success, or through a task posted two seconds after the pull, whichever first finds the
 * refreshing flag set.
 */
package com.galvonex.chatfile.ui.adapter2;

import com.melvenix.android.domain.KdFileInfo;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.galvonex.chatfile.callback.FileOperationCallbacks;
import com.galvonex.chatfile.data.PageParams;
import com.galvonex.chatfile.data.response.ListFileResult;
import com.galvonex.chatfile.ui.view.GFPullRefreshHeader;
import com.galvonex.chatfile.viewmodel.FileCache;
import com.galvonex.common.util.ThreadUtils;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.widget.CommonLoadingBottomView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下拉刷新和加载更多处理
 */
public class RefreshLoadHelper implements FileOperationCallbacks<ListFileResult, KdFileInfo> {

    private TwinklingRefreshLayout refreshLayout;
    private BaseGFTabAdapter<KdFileInfo, PageParams, FileCache> adapter;
    private GFPullRefreshHeader header;

    /**
     * Parameters of the next page to fetch; null until a loaded page reports more.
     */
    private PageParams pageInfo;

    // 是否在刷新中
    private AtomicBoolean refreshing = new AtomicBoolean(false);

    // 每次下拉递增, 延时任务只结束自己那次下拉
    private final AtomicInteger refreshGeneration = new AtomicInteger(0);

    private FileOperationCallbacks.FileOperationListener listener;

    public RefreshLoadHelper(TwinklingRefreshLayout refreshLayout, BaseGFTabAdapter<KdFileInfo, PageParams, FileCache> adapter) {
        this.adapter = adapter;
        this.refreshLayout = refreshLayout;
        initRefreshLayout();

    }

    private void initRefreshLayout() {
        header = new GFPullRefreshHeader(refreshLayout.getContext());
        // 设置下拉刷新头部
        refreshLayout.setHeaderView(header);
        refreshLayout.setOverScrollTopShow(true);// 开启顶部越界
        refreshLayout.setBottomView(new CommonLoadingBottomView(refreshLayout.getContext()));
        refreshLayout.setEnableRefresh(true);// 开启下拉刷新
        refreshLayout.setNestedScrollingEnabled(true);
        refreshLayout.setEnableOverScroll(true);
        // Auto load-more is on, but load-more itself stays disabled until onFileListLoaded sees a
        // page with more items.
        refreshLayout.setAutoLoadMore(true);// 开启越界加载
        refreshLayout.setEnableKeepIView(true);
        refreshLayout.setOverScrollBottomShow(true);// 开启底部越界
        refreshLayout.setEnableLoadmore(false);// 初始化时,禁用加载更多
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout layout) {
                super.onRefresh(layout);

                if (listener != null && !refreshing.get()) {
                    listener.onCompleted(adapter.getGroupId(), adapter.getFolderId(), adapter.getFolderName());
                }

                refreshing.set(true);
                // Example: a pull takes generation 1 and a second pull within two seconds takes 2;
                // when the first task runs it sees 1 against 2 and leaves the header open for the
                // second pull's own task.
                final int generation = refreshGeneration.incrementAndGet();
                // 延时结束刷新
                ThreadUtils.getMainHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (canRefresh(layout) && refreshing.get() && generation == refreshGeneration.get()) {
                            refreshing.set(false);
                            layout.finishRefreshing();
                            header.showRefreshSuccess();
                        }
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout layout) {
                super.onLoadMore(layout);
                // 同一页只请求一次, 已请求的页记录在 tag 中
                if (pageInfo != null && listener != null && !pageInfo.equals(layout.getTag())) {
                    listener.onItemChanged(adapter.getGroupId(), adapter.getFolderId(), adapter.getFolderName(), pageInfo);
                    // Storing a copy of the requested page in the tag makes the next bottom pull
                    // for an equal page fall into the else branch.
                    layout.setTag(pageInfo.copy());
                } else {
                    // Closes the footer at once when there is no next page, no listener, or the
                    // page was already requested.
                    layout.finishLoadmore();
                }
            }
        });
    }

    private boolean canRefresh(TwinklingRefreshLayout layout) {
        return header != null
                && layout != null
                && !DialogUtils.isContextInvalid(layout.getContext());
    }

    public void onFileListLoaded(int offset, ListFileResult result) {
        List<KdFileInfo> newItems = extractFiles(result);
        // A reset replaces the whole list and clears the tag, so page requests made before the
        // reset can be sent again.
        if (result.isNeedResetAll()) {
            adapter.replaceItems(newItems);
            clearPageTag();
        } else {
            adapter.addItems(newItems);
        }
        // Load-more is enabled only while the result reports more after this offset; otherwise it
        // is turned off and pageInfo keeps its old value.
        if (result.isHasMore(offset)) {
            pageInfo = PageParams.fromListFileResult(result, offset);
            refreshLayout.setEnableLoadmore(true);
        } else {
            refreshLayout.setEnableLoadmore(false);
        }
    }

    public void setRefreshListener(FileOperationCallbacks.FileOperationListener listener) {
        this.listener = listener;
    }

    public void clearPageTag() {
        if (refreshLayout != null) {
            refreshLayout.setTag(null);
        }
    }

    public void finishLoadMore() {
        refreshLayout.finishLoadmore();
    }

    /**
     * Hook for subclasses to filter a page; here the result's list is passed on unchanged.
     */
    public List<KdFileInfo> extractFiles(ListFileResult result) {
        return result.getFileList();
    }

    public void finishRefreshing(boolean refreshSuccess) {
        // A failed refresh returns here and leaves the header open until the delayed task from the
        // pull closes it; once this method clears the flag, that task does nothing.
        if (!refreshSuccess || !canRefresh(refreshLayout)) {
            return;
        }

        refreshing.set(false);
        refreshLayout.finishRefreshing();
        header.showRefreshSuccess();

    }

}
