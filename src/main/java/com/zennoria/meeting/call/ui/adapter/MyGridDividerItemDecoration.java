/*
 * Sets per-item offsets for a participant grid. The outer columns get sidePadding at the edges,
 * and neighbouring columns are separated by horizontalSpacing. The first row gets topMargin, and
 * every row gets bottomMargin below it. Header items get default offsets, and when a
 * GridLayoutManager is set, its current span count replaces the constructor value on each call.
 */
package com.zennoria.meeting.call.ui.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.log.Logger;

/**
 * 用于处理参会人网格布局
 */
public class MyGridDividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = MyGridDividerItemDecoration.class.getSimpleName();
    // item之间的水平间隔
    private int horizontalSpacing;
    // 左右两侧的边距
    private int sidePadding;
    // item之间的垂直间隔
    private int bottomMargin;
    // item顶部的Margin
    private int topMargin;
    //每行显示的item数
    private int spanCount;
    //header的个数
    private int headerCount;
    private int itemWidth;

    private GridLayoutManager gridLayoutManager;

    public MyGridDividerItemDecoration(int horizontalSpacing, int sidePadding, int bottomMargin,
                                       int topMargin, int spanCount) {

        this.horizontalSpacing = horizontalSpacing;
        this.sidePadding = sidePadding;
        this.bottomMargin = bottomMargin;
        this.topMargin = topMargin;
        this.spanCount = spanCount;
        this.itemWidth = calcItemWidth(spanCount);
    }

    private int calcItemWidth(int spanCount) {
        // Gives the share of the total horizontal offset each item takes, truncated by integer
        // division; for example sidePadding 16, spacing 8 and spanCount 3 give (32 + 16) / 3 = 16.
        return (2 * sidePadding + (spanCount - 1) * horizontalSpacing) / spanCount;
    }


    public void setLayoutManager(GridLayoutManager gridLayoutManager) {
        this.gridLayoutManager = gridLayoutManager;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
            state) {
        Logger.d(TAG, "getItemOffsets: headerCount = " + headerCount);
        int adapterPos = parent.getChildAdapterPosition(view);
        // A view with no adapter position reports a negative value, so its layout position is used
        // instead.
        if (adapterPos < 0) {
            adapterPos = parent.getChildLayoutPosition(view);
        }
        int position = adapterPos - headerCount;
        if (position < 0) {
            super.getItemOffsets(outRect, view, parent, state);
            return;
        }
        if (gridLayoutManager != null) {
            this.spanCount = gridLayoutManager.getSpanCount();
            this.itemWidth = calcItemWidth(spanCount);
        }
        if (position < spanCount) {
            outRect.top = topMargin;
        }
        // With the example values, columns 0, 1 and 2 get left 16, 8, 0 and right 0, 8, 16, so
        // both edges are 16 and each gap is 0 + 8 or 8 + 0 = 8.
        outRect.left = sidePadding + position % spanCount * (horizontalSpacing - itemWidth);
        outRect.right = itemWidth - outRect.left;
        outRect.bottom = bottomMargin;
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }
}
