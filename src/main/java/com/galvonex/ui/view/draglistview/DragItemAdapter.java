/*
 * Holds one board column's rows as (id, app) pairs and lets the board wire in three things: a
 * DragStarter, the edit-mode flag and a delete listener. Each of these setters, and setItemList,
 * rebinds every row. A long press on a row's grab view starts a drag only when the holder was
 * built with dragOnLongPress and a starter is set; otherwise the subclass's onItemLongClick
 * decides. moveItem reorders the list in step with RecyclerView's move animation.
 */
package com.galvonex.ui.view.draglistview;

import android.view.View;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.domain.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter of one BoardView column: its apps keyed by a stable id, whether delete buttons show
 * (edit mode), and the delete listener the board sets.
 */
public abstract class DragItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each pair's first value is the id that bindViewHolder puts into the row's tag.
     */
    protected List<Pair<Long, AppItem>> mItemList = new ArrayList<>();
    protected boolean mEditMode;
    protected View.OnClickListener mDeleteClickListener;
    private DragStarter dragStarter;

    /** Started by a long press on a row's grab view. */
    interface DragStarter {
        void startDrag(RecyclerView.ViewHolder holder);
    }

    /**
     * Keeps the given list itself, not a copy, and rebinds every row.
     */
    public void setItemList(List<Pair<Long, AppItem>> itemList) {
        mItemList = itemList;
        notifyDataSetChanged();
    }

    public List<Pair<Long, AppItem>> getItemList() {
        return mItemList;
    }

    void setDragStarter(DragStarter dragStarter) {
        this.dragStarter = dragStarter;
    }

    /**
     * Rows bound before this call are bound again, so they pick up the new flag.
     */
    void setEditMode(boolean editMode) {
        mEditMode = editMode;
        notifyDataSetChanged();
    }

    void setDeleteClickListener(View.OnClickListener listener) {
        mDeleteClickListener = listener;
        notifyDataSetChanged();
    }

    /** Moves the item at from to to, as a drag does. */
    void moveItem(int from, int to) {
        // The insert index refers to the list after removal, which matches what notifyItemMoved
        // expects: moving 1 to 3 in [A,B,C,D] leaves [A,C,D] and then [A,C,D,B].
        mItemList.add(to, mItemList.remove(from));
        notifyItemMoved(from, to);
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        holder.itemView.setTag(mItemList.get(position).first);
    }

    @Override
    public int getItemCount() {
        // A list set to null counts as empty.
        return mItemList == null ? 0 : mItemList.size();
    }

    /**
     * An inner class, so that a long press can reach the adapter's dragStarter.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(final View itemView, int handleResId, final boolean dragOnLongPress) {
            super(itemView);
            View grabView = itemView.findViewById(handleResId);
            // A layout without a view of handleResId makes the whole row the grab view.
            if (grabView == null) {
                grabView = itemView;
            }
            grabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v);
                }
            });
            grabView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (dragOnLongPress && dragStarter != null) {
                        dragStarter.startDrag(ViewHolder.this);
                        // Returning true consumes the long press, so no click follows when the
                        // finger lifts.
                        return true;
                    }
                    return onItemLongClick(v);
                }
            });
        }

        /**
         * These are no-op hooks that subclasses override; returning false from the long-click hook
         * leaves the press unhandled.
         */
        public void onItemClick(View view) {
        }

        public boolean onItemLongClick(View view) {
            return false;
        }
    }
}
