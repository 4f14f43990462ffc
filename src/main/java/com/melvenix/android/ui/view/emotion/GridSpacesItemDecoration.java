/*
 * Pads each cell of a GridLayoutManager grid according to its row and column. The first row gets a
 * custom top, every later row gets verticalSpacing on top, and the last row also gets a custom
 * bottom. Columns get the full horizontalSpacing at the outer edges and half of it inside, so
 * neighbouring halves add up to one full gap. With any other layout manager the offsets are left
 * as they are.
 */
package com.melvenix.android.ui.view.emotion;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int horizontalSpacing;
    private int verticalSpacing;
    private int mSpanCount;
    private int firstRowTop;
    private int lastRowBottom;

    public GridSpacesItemDecoration(int horizontalSpacing, int verticalSpacing, int firstRowTop, int lastRowBottom) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.firstRowTop = firstRowTop;
        this.lastRowBottom = lastRowBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 获取recycleView所使用的layoutmanager
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // The span count is read again on every call, so a change to the grid's span is picked up.
        if (layoutManager != null && layoutManager instanceof GridLayoutManager) {
            // 获取有多少列
            mSpanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            // 获取当前item的位置
            int currentPosition = parent.getChildAdapterPosition(view);
            // 获取item的总数量
            int childCount = state.getItemCount();
            // 如果是第一行，需要根据实际需求设置顶部偏移量，以及底部是否需要偏移
            if (currentPosition / mSpanCount == 0) {
                // The row is position / span. With 4 spans and 10 items, positions 0 to 3 are row
                // 0 and the last row is (10 - 1) / 4 = 2, so positions 8 and 9 get verticalSpacing
                // above and lastRowBottom below. A single-row grid takes this branch and gets no
                // lastRowBottom. NO_POSITION (-1) also lands here, because -1 / 4 is 0 in Java.
                outRect.top = firstRowTop;
                outRect.bottom = 0;
                // 如果是最后一行，每个item的顶部需要进行间距偏移。底部偏移根据需求设置
            } else if (currentPosition / mSpanCount == (childCount - 1) / mSpanCount) {
                outRect.top = verticalSpacing;
                outRect.bottom = lastRowBottom;
                // 其他行，item的顶部需要对间距进行偏移。
            } else {
                outRect.top = verticalSpacing;
                outRect.bottom = 0;
            }
            // 第一列，item左偏移量为整个间距，右偏移量为间距的一半
            if (currentPosition % mSpanCount == 0) {
                // The column is position % span. With spacing 10, column 0 gets 10 on the left and
                // 5 on the right, and its neighbour gets 5 on the left, so the gap between them is
                // 10. With one span every item takes this branch. NO_POSITION gives -1 % 4 = -1
                // and falls to the inner-column case.
                outRect.left = horizontalSpacing;
                outRect.right = horizontalSpacing / 2;
                // 最后一列，item左偏移量为间距的一半，右偏移量为整个间距
            } else if (currentPosition % mSpanCount == (mSpanCount - 1)) {
                outRect.left = horizontalSpacing / 2;
                outRect.right = horizontalSpacing;
                // 其他列，item左右偏移量是对间距的一半
            } else {
                outRect.left = horizontalSpacing / 2;
                outRect.right = horizontalSpacing / 2;
            }
        }
    }
}
