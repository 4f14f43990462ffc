/*
 * Lays a horizontal scroll view, holding a row of page-wide columns, under a drag layer in one
 * frame. Each column is a four-span RecyclerView grid whose ItemTouchHelper, driven by
 * DragCallback, moves items inside that column and reports each step to the BoardListener; the
 * adapter starts a drag through a DragStarter handed to it. While a row is dragged, a separate
 * drag view on the drag layer is drawn over it, placed from screen coordinates minus topOffset.
 * The order checks compare app FIDs of all columns, read column by column, against a baseline
 * list, and deleted FIDs are gathered in one comma-joined string.
 */
package com.galvonex.ui.view.draglistview;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.view.TitleBar;
import com.galvonex.domain.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages ("columns") of apps side by side; in a column an app is dragged to a new place by a long
 * press, and in edit mode deleted with its button. The board keeps the apps as they were, to tell
 * whether the order changed and to give back the new order.
 */
public class BoardView extends FrameLayout {
    /**
     * Apps per grid row in each column.
     */
    private static final int SPAN_COUNT = 4;

    public interface BoardListener {
        void onItemDragStarted(int column, int row);

        void onItemDragEnded(int newColumn, int newRow);

        /**
         * In this board rows move only within their column, so newColumn and oldColumn arrive
         * equal.
         */
        void onItemMoved(int newRow, int newColumn, int oldRow, int oldColumn);
    }

    private final HorizontalScrollView scrollView;
    private final LinearLayout columnLayout;
    private final RelativeLayout dragLayer;
    private final List<DragItemAdapter> adapters = new ArrayList<>();
    /**
     * Apps as given by setOriApps; the comparison baseline until backupApps is called.
     */
    private final List<AppItem> oriApps = new ArrayList<>();
    /**
     * Baseline taken by backupApps; when non-empty it takes precedence over oriApps.
     */
    private final List<AppItem> backupApps = new ArrayList<>();
    private DragItem dragItem;
    private BoardListener boardListener;
    private boolean editMode;
    private boolean snapToColumnsWhenScrolling;
    private boolean snapToColumnWhenDragging;
    private boolean snapDragItemToTouch;
    /**
     * Comma-joined FIDs of deleted apps; null after clearColumns or backupApps.
     */
    private String delGroupAppFIDs;
    /**
     * Screen Y of the board's top, subtracted from screen coordinates to place the drag view on
     * the drag layer.
     */
    private int topOffset;

    public BoardView(Context context) {
        this(context, null);
    }

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new HorizontalScrollView(context);
        columnLayout = new LinearLayout(context);
        columnLayout.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(columnLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on finger lift and only once the board has a width, since the page
                // index divides by it.
                if (snapToColumnsWhenScrolling && event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
                    // Example: width 1080 and scrollX 700 give 0.65, rounded to page 1, so the
                    // view scrolls to 1080.
                    final int page = Math.round(scrollView.getScrollX() / (float) getWidth());
                    // Posting lets the scroll view handle the lift itself before the smooth scroll
                    // starts.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(page * getWidth(), 0);
                        }
                    });
                }
                // Returning false leaves the touch to the scroll view, so normal scrolling and
                // flinging still work.
                return false;
            }
        });
        dragLayer = new RelativeLayout(context);
        // Added after the scroll view, so the drag layer is drawn above the columns.
        addView(dragLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSnapToColumnsWhenScrolling(boolean snap) {
        snapToColumnsWhenScrolling = snap;
    }

    public void setSnapToColumnWhenDragging(boolean snap) {
        snapToColumnWhenDragging = snap;
    }

    public void setSnapDragItemToTouch(boolean snap) {
        snapDragItemToTouch = snap;
    }

    public void setCustomDragItem(DragItem item) {
        if (dragItem != null) {
            // The previous drag view is removed, so only one sits on the drag layer.
            dragLayer.removeView(dragItem.getDragItemView());
        }
        dragItem = item;
        dragLayer.addView(item.getDragItemView());
    }

    public void setBoardListener(BoardListener listener) {
        this.boardListener = listener;
    }

    /** The board sits below the title bar, whose top is windowTop on the screen. */
    public void attachToTitleBar(TitleBar titleBar, int windowTop) {
        // The title bar must be laid out already, since its height is 0 before layout and the
        // offset would then leave the bar out.
        topOffset = windowTop + titleBar.getHeight();
    }

    /** Adds a page; each page is as wide as the board. */
    public void addColumnWithHeader(final DragItemAdapter adapter, View header, boolean hasFixedItemSize) {
        // The column index is fixed when the column is added and is used in every drag callback
        // and snap scroll of this column.
        final int column = adapters.size();
        LinearLayout columnView = new LinearLayout(getContext());
        columnView.setOrientation(LinearLayout.VERTICAL);
        if (header != null) {
            columnView.addView(header);
        }
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));
        recyclerView.setHasFixedSize(hasFixedItemSize);
        recyclerView.setAdapter(adapter);
        columnView.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Before the board is laid out its width is 0, so the screen width is used instead.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        columnLayout.addView(columnView, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));

        final ItemTouchHelper touchHelper = new ItemTouchHelper(new DragCallback(adapter, column));
        touchHelper.attachToRecyclerView(recyclerView);
        // Long-press dragging is disabled in DragCallback, so drags begin only when the adapter
        // calls this starter.
        adapter.setDragStarter(new DragItemAdapter.DragStarter() {
            @Override
            public void startDrag(RecyclerView.ViewHolder holder) {
                touchHelper.startDrag(holder);
            }
        });
        // A column added later still follows the board's current edit mode.
        adapter.setEditMode(editMode);
        adapters.add(adapter);
    }

    public void clearColumns() {
        columnLayout.removeAllViews();
        adapters.clear();
        // Only columns and deletions are reset; oriApps and backupApps keep their content.
        delGroupAppFIDs = null;
    }

    /** In edit mode rows that may be deleted show their delete button. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        for (DragItemAdapter adapter : adapters) {
            adapter.setEditMode(editMode);
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** A delete button removes its app and remembers its FID for getDelGroupAppFIDs. */
    public void setDelListener() {
        // Only adapters added before this call get the listener, so it must be called after the
        // columns are added.
        for (final DragItemAdapter adapter : adapters) {
            adapter.setDeleteClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's tags must carry the row position and the app FID; the position
                    // indexes this adapter's list.
                    int position = (Integer) v.getTag();
                    String fid = (String) v.getTag(R.id.tag_app_sort_fid);
                    // Example: deleting the apps with FIDs a and then b leaves "a,b".
                    delGroupAppFIDs = TextUtils.isEmpty(delGroupAppFIDs) ? fid : delGroupAppFIDs + "," + fid;
                    adapter.getItemList().remove(position);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void setOriApps(List<AppItem> apps) {
        oriApps.clear();
        if (apps != null) {
            oriApps.addAll(apps);
        }
    }

    public List<AppItem> getOriApps() {
        // A copy, so callers cannot change the baseline.
        return new ArrayList<>(oriApps);
    }

    /** Takes the current order as the one to compare with. */
    public void backupApps() {
        backupApps.clear();
        backupApps.addAll(getSortApps());
        // Backing up also forgets deletions, so hasOrderChanged starts again from false.
        delGroupAppFIDs = null;
    }

    /** The apps of all pages in their current order. */
    public List<AppItem> getSortApps() {
        List<AppItem> apps = new ArrayList<>();
        for (DragItemAdapter adapter : adapters) {
            for (Pair<Long, AppItem> pair : adapter.getItemList()) {
                // Only the app of each pair is collected, column by column and, within a column,
                // row by row.
                apps.add(pair.second);
            }
        }
        return apps;
    }

    /** FIDs in the current order joined with commas, e.g. "a,b,c". */
    public String getSortGroupAppFIDs() {
        StringBuilder fids = new StringBuilder();
        for (AppItem app : getSortApps()) {
            if (fids.length() > 0) {
                fids.append(',');
            }
            // Example: apps with FIDs a, b and c give "a,b,c"; no apps give an empty string.
            fids.append(app.getGroupAppFID());
        }
        return fids.toString();
    }

    public String getDelGroupAppFIDs() {
        return delGroupAppFIDs;
    }

    /** True after a delete, or when the order differs from the apps given or backed up. */
    public boolean hasOrderChanged() {
        if (!TextUtils.isEmpty(delGroupAppFIDs)) {
            return true;
        }
        // The backup wins once taken; an empty backup falls back to the original apps.
        List<AppItem> base = backupApps.isEmpty() ? oriApps : backupApps;
        List<AppItem> current = getSortApps();
        if (current.size() != base.size()) {
            return true;
        }
        for (int i = 0; i < current.size(); i++) {
            // Apps are compared only by FID, e.g. [a, b] against [b, a] differs at index 0 and
            // returns true.
            if (!TextUtils.equals(current.get(i).getGroupAppFID(), base.get(i).getGroupAppFID())) {
                return true;
            }
        }
        return false;
    }

    private class DragCallback extends ItemTouchHelper.Callback {
        private final DragItemAdapter adapter;
        private final int column;
        /**
         * -1 means no drag is under way; set when a drag starts and reset in clearView.
         */
        private int startRow = -1;

        DragCallback(DragItemAdapter adapter, int column) {
            this.adapter = adapter;
            this.column = column;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Drag flags in all four directions suit the grid; swipe flags of 0 mean rows are
            // never swiped away.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            int oldRow = from.getAdapterPosition();
            int newRow = to.getAdapterPosition();
            // ItemTouchHelper calls this for each row the dragged one passes, so a long drag is
            // reported as a series of single moves; true confirms the move.
            adapter.moveItem(oldRow, newRow);
            if (boardListener != null) {
                boardListener.onItemMoved(newRow, column, oldRow, column);
            }
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                // Remembered so that clearView knows a drag began and can report its end.
                startRow = viewHolder.getAdapterPosition();
                if (snapToColumnWhenDragging && getWidth() > 0) {
                    // Scrolls so that this column's page fills the board.
                    scrollView.smoothScrollTo(column * getWidth(), 0);
                }
                if (dragItem != null) {
                    View dragView = dragItem.getDragItemView();
                    dragItem.copyItemContent(viewHolder.itemView, dragView);
                    dragItem.resizeDragView(viewHolder.itemView, dragView);
                    dragView.setVisibility(VISIBLE);
                    // The real row turns invisible while the drag view, a copy of its content
                    // sized to it, is shown in its place.
                    viewHolder.itemView.setAlpha(0f);
                    dragItem.onDragStart(dragView);
                }
                if (boardListener != null) {
                    boardListener.onItemDragStarted(column, startRow);
                }
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            // Moves the drag view only while the finger drives the drag.
            if (dragItem != null && isCurrentlyActive) {
                int[] location = new int[2];
                viewHolder.itemView.getLocationOnScreen(location);
                View dragView = dragItem.getDragItemView();
                // The drag view covers the row, which already moves with the finger and keeps the drag's offset.
                dragView.setX(location[0]);
                dragView.setY(location[1] - topOffset);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // The row becomes visible again whether the drag ended or was cancelled.
            viewHolder.itemView.setAlpha(1f);
            if (dragItem != null) {
                dragItem.getDragItemView().setVisibility(GONE);
                dragItem.onDragEnd(dragItem.getDragItemView());
            }
            // The end is reported only for a drag whose start was recorded.
            if (boardListener != null && startRow >= 0) {
                boardListener.onItemDragEnded(column, viewHolder.getAdapterPosition());
            }
            startRow = -1;
        }
    }
}
