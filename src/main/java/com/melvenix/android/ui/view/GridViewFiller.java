/*
 * Arranges the views from a BaseAdapter as a grid of square cells inside a LinearLayout: the
 * container gets one horizontal row per columnCount items, stacked vertically. The cell size comes
 * from the container's measured width on the first global layout pass that yields a positive size,
 * so nothing is built before then. initView does the build and is reached from that layout pass,
 * from setAdapter and from the adapter's change notifications. Each rebuild takes the old rows and
 * items out of the container and hands them back to obtainRow and the adapter's getView as
 * reusable views. recycle detaches the adapter and empties the container.
 */
package com.melvenix.android.ui.view;

import android.database.DataSetObserver;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.LinkedList;

/*
 * 九宫格填充器：以LinearLayout为容器，由Adapter提供Item，把Item按N列排成Grid效果。
 */
public class GridViewFiller {
    /* 行容器的对齐Gravity */
    private int gravity = Gravity.CENTER_VERTICAL;
    /* 竖直方向分割距离 */
    private int verticalSpacing = 10;
    /* 水平分割距离 */
    private int horizontalSpacing = 10;
    /* 列数(N宫格) */
    private int columnCount = 4;
    /* ItemView边长 */
    private int itemSize = -1;
    /* Parent Container */
    private LinearLayout container;
    /* Data Source , like a listView,give it a adapter */
    private BaseAdapter adapter;
    /* the size listener of ItemView */
    private OnItemSizeChangedListener sizeListener;
    /* item click */
    private View.OnClickListener onItemClickListener;


    /* DataSetObserver */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // Any change the adapter reports rebuilds the whole grid, reusing the row and item
            // views already present.
            initView();
        }

        @Override
        public void onInvalidated() {
            // Invalidation does not rebuild; the views shown stay as they are.
            super.onInvalidated();
        }
    };

    /**
     * Empties the container and makes it vertical, since every child it later holds is one row.
     */
    public GridViewFiller(LinearLayout view) {
        this.container = view;
        this.container.removeAllViews();
        this.container.setOrientation(LinearLayout.VERTICAL);
        // Item size depends on the measured width, so the first build waits for layout. The
        // listener removes itself once a usable item size is known.
        container.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // 没有指定Size的时候根据Parent的宽度计算
                        if (itemSize <= 0) {
                            // Width minus the gaps between columns and the horizontal padding,
                            // split evenly; e.g. width 1000, padding 20 each side, 4 columns,
                            // spacing 10 gives (1000 - 30 - 40) / 4 = 232 with integer division.
                            itemSize = (container.getMeasuredWidth() - (columnCount - 1) * horizontalSpacing - container.getPaddingLeft() - container.getPaddingRight()) / columnCount;
                            // Wait for a later layout pass while the container has no usable width.
                            if (itemSize <= 0) return;
                            // 通知Item边长
                            if (null != sizeListener) sizeListener.onItemSizeChanged(itemSize);
                        }

                        // The listener is removed through the API 16 method where available,
                        // otherwise through the older name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        // Builds here too, so an adapter set before layout appears once the size
                        // is known.
                        initView();
                    }

                }
        );
    }

    /**
     * Reuses a row taken from the previous build when given one, else creates a new row; gravity
     * and orientation are set again either way.
     */
    private LinearLayout obtainRow(LinearLayout row) {
        if (null == row) row = new LinearLayout(container.getContext());
        row.setGravity(gravity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    /**
     * set a data adapter
     */
    public void setAdapter(BaseAdapter adapter) {
        // Setting the same adapter again neither registers a second observer nor rebuilds.
        if (this.adapter == adapter) return;
        if (null != this.adapter) this.adapter.unregisterDataSetObserver(mDataSetObserver);
        this.adapter = adapter;
        adapter.registerDataSetObserver(mDataSetObserver);
        // Returns at once inside initView if the layout pass has not yet produced an item size.
        initView();
    }

    /**
     * Needs both an adapter and a positive item size; otherwise it is a no-op and the layout
     * listener or a later data change calls it again.
     */
    public void initView() {
        if (null == adapter || itemSize <= 0) return;

        LinkedList<LinearLayout> rowLayouts = new LinkedList<LinearLayout>();
        LinkedList<View> itemLayouts = new LinkedList<View>();
        // 旧的行容器和Item放进去备用
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            if (row instanceof LinearLayout) {
                LinearLayout rowLayout = (LinearLayout) row;
                rowLayouts.add(rowLayout);
                for (int j = 0; j < rowLayout.getChildCount(); j++) {
                    View view = rowLayout.getChildAt(j);
                    itemLayouts.add(view);
                }
                rowLayout.removeAllViews();
            }
        }

        // 清空，初始化
        container.removeAllViews();
        // Item总数
        int itemCount = adapter.getCount();
        // 行数
        int rowCount = (int) Math.ceil((float) itemCount / columnCount);
        // 行容器
        LinearLayout rowLayout = null;
        // 行容器的计数器
        int rowIndex = -1;
        // add item layout from adapter
        for (int i = 0; i < itemCount; i++) {
            // Old items are handed out in their previous order as convertView; poll returns null
            // once the pool is empty, and the adapter then has to create a view.
            View item = adapter.getView(i, itemLayouts.poll(), null);
            item.setClickable(true);
            item.setOnClickListener(onItemClickListener);
            LinearLayout.LayoutParams itemParams = null;
            ViewGroup.LayoutParams orginLayoutParams = item.getLayoutParams();
            // Existing LinearLayout params are changed in place, so margins other than left and
            // bottom keep their old values.
            if (orginLayoutParams != null && orginLayoutParams instanceof LinearLayout.LayoutParams) {
                itemParams = (LinearLayout.LayoutParams) orginLayoutParams;
                itemParams.width = itemSize;
                itemParams.height = itemSize;
            } else {
                itemParams = new LinearLayout.LayoutParams(itemSize, itemSize);
                item.setLayoutParams(itemParams);
            }

            // Item 0 of each row starts a new row and has no left gap; the others sit
            // horizontalSpacing after their neighbour.
            if (i % columnCount != 0) {
                itemParams.leftMargin = horizontalSpacing;
            } else {
                rowIndex++;
                itemParams.leftMargin = 0;
                rowLayout = obtainRow(rowLayouts.poll());
                container.addView(rowLayout);
            }

            // Only the last row has no bottom gap; e.g. 10 items in 4 columns make ceil(2.5) = 3
            // rows, so items 8 and 9 get bottomMargin 0.
            if (rowIndex != rowCount - 1) {
                itemParams.bottomMargin = verticalSpacing;
            } else {
                itemParams.bottomMargin = 0;
            }

            rowLayout.addView(item);
        }

        // OK， CLEAR
        rowLayouts.clear();
        itemLayouts.clear();
    }

    public void setColumnCount(int columnCount) {
        // At least one column keeps the size division and the modulo in initView from dividing by
        // zero.
        this.columnCount = Math.max(1, columnCount);
    }

    /**
     * Spacing and column setters only store values: they affect the cell size only before the
     * first layout computes it, and show up only at the next initView.
     */
    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    /**
     * After this, adapter changes no longer rebuild and the container reference is gone.
     */
    public void recycle() {
        if (null != adapter) {
            adapter.unregisterDataSetObserver(mDataSetObserver);
            adapter = null;
        }

        if (null != container) {
            container.removeAllViews();
            container = null;
        }
    }

    public static interface OnItemSizeChangedListener {
        void onItemSizeChanged(int itemsize);
    }

    /**
     * Applied to items at the next rebuild; a null listener clears the click handler of each item.
     */
    public void setOnClickListener(View.OnClickListener l) {
        onItemClickListener = l;
    }
}
