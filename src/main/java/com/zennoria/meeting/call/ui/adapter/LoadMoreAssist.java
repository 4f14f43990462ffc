/*
 * Configures a TwinklingRefreshLayout for load-more only and applies participant list diffs to a
 * MultiItemTypeAdapter. The layout forwards its load-more event to a LoadMoreListener. The caller
 * fetches data, computes a DiffUtil result and calls applyDiff, which swaps the adapter's data,
 * dispatches the diff, sets whether more can load and toggles the empty view. stopLoadMore ends
 * the loading indicator.
 */
package com.zennoria.meeting.call.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.DiffUtil;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.widget.CommonLoadingBottomView;
import com.zennoria.meeting.call.request.MeetingUserStatusModel;

import java.util.List;

public class LoadMoreAssist {
    private TwinklingRefreshLayout refreshLayout;
    private MultiItemTypeAdapter<MeetingUserStatusModel> adapter;
    private LoadMoreListener loadMoreListener;
    private View emptyView;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public LoadMoreAssist(TwinklingRefreshLayout refreshLayout, MultiItemTypeAdapter<MeetingUserStatusModel> adapter) {
        this.refreshLayout = refreshLayout;
        this.adapter = adapter;
        initRefreshLayout();
    }

    private void initRefreshLayout() {
        refreshLayout.setBottomView(new CommonLoadingBottomView(refreshLayout.getContext()));
        // Pull-to-refresh is off, and load-more starts disabled until applyDiff's enableLoadMore
        // flag turns it on.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setNestedScrollingEnabled(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setAutoLoadMore(true);
        refreshLayout.setEnableKeepIView(true);
        refreshLayout.setOverScrollBottomShow(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // A load-more event that fires before setLoadMoreListener is called is dropped.
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }

        });
    }

    public void applyDiff(DiffUtil.DiffResult diffResult, List<MeetingUserStatusModel> newDatas, boolean enableLoadMore) {
        // The data is replaced before dispatching, so rows bound by the dispatched notifications
        // read the new list; newDatas must be the list the diff was computed against.
        adapter.getDatas().clear();
        adapter.getDatas().addAll(newDatas);
        diffResult.dispatchUpdatesTo(adapter);
        refreshLayout.setEnableLoadmore(enableLoadMore);
        if (emptyView != null) {
            // Checked after dispatch so the empty view follows the new item count; skipped when no
            // empty view is set.
            emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void stopLoadMore() {
        refreshLayout.finishLoadmore();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }
}
