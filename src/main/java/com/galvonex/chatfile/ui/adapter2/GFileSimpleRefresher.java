/*
 * Adds pull-to-refresh only to a TwinklingRefreshLayout and drives the header from a timer.
 * Construction installs a GFPullRefreshHeader, disables load-more and registers a refresh
 * listener. Each pull asks the registered FileOperationListener, through onCompleted, to reload
 * with the adapter's group id, folder id and folder name, unless a refresh is already flagged. The
 * refreshing flag is shared between the pull callback and a task posted to the main handler, which
 * two seconds later closes the header and shows the success state.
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

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 只提供下拉刷新功能
 */
public class GFileSimpleRefresher implements FileOperationCallbacks<ListFileResult, KdFileInfo> {

    private TwinklingRefreshLayout refreshLayout;
    private BaseGFTabAdapter<KdFileInfo, PageParams, FileCache> adapter;
    private GFPullRefreshHeader header;

    // 是否在刷新中
    private AtomicBoolean refreshing = new AtomicBoolean(false);

    /**
     * Set through setRefreshListener after construction; while it is null a pull still shows the
     * header and closes after the delay, but nothing is reloaded.
     */
    private FileOperationCallbacks.FileOperationListener listener;

    public GFileSimpleRefresher(TwinklingRefreshLayout refreshLayout, BaseGFTabAdapter<KdFileInfo, PageParams, FileCache> adapter) {
        this.adapter = adapter;
        this.refreshLayout = refreshLayout;
        initRefreshLayout();
    }

    private void initRefreshLayout() {
        header = new GFPullRefreshHeader(refreshLayout.getContext());
        // 设置下拉刷新头部
        refreshLayout.setHeaderView(header);
        refreshLayout.setOverScrollTopShow(true);// 开启顶部越界
        refreshLayout.setEnableRefresh(true);// 开启下拉刷新
        refreshLayout.setNestedScrollingEnabled(true);
        refreshLayout.setEnableOverScroll(true);
        refreshLayout.setAutoLoadMore(false);// 关闭越界加载
        refreshLayout.setEnableKeepIView(true);
        refreshLayout.setOverScrollBottomShow(true);// 开启底部越界
        refreshLayout.setEnableLoadmore(false);// 初始化时,禁用加载更多
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout layout) {
                super.onRefresh(layout);

                // A second pull while the flag is still true does not call the listener again, so
                // one reload request covers overlapping pulls.
                if (listener != null && !refreshing.get()) {
                    listener.onCompleted(adapter.getGroupId(), adapter.getFolderId(), adapter.getFolderName());
                }

                refreshing.set(true);
                // 延时结束刷新
                ThreadUtils.getMainHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Skips the close when DialogUtils reports the layout's context invalid,
                        // or when the flag was already cleared.
                        if (canRefresh(layout) && refreshing.get()) {
                            refreshing.set(false);
                            layout.finishRefreshing();
                            header.showRefreshSuccess();
                        }
                    }
                }, 2000);
            }

        });
    }

    private boolean canRefresh(TwinklingRefreshLayout layout) {
        return header != null
                && layout != null
                && !DialogUtils.isContextInvalid(layout.getContext());
    }

    public void setRefreshListener(FileOperationCallbacks.FileOperationListener listener) {
        this.listener = listener;
    }
}
