/*
 * An ItemTouchHelper callback that turns off every gesture: no long-press drag, no swipe, zero
 * movement flags, and every move refused, so attaching it leaves the list static.
 */
package com.galvonex.search.file.filter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class FileFilterAutorTouchHelperCallback extends ItemTouchHelper.Callback {


    @Override
    public boolean isLongPressDragEnabled() {

        return false;
    }


    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }


    /**
     * Both flag sets are 0, so no row is given any direction to drag or swipe.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {

        int dragFlags = 0;
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {

        return false;
    }

    /**
     * Left empty because swiping is disabled above.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
    }
}
