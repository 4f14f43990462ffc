/*
 * Lets a RecyclerView reorder OrganStructMainAdapter rows by dragging up or down, with no swipe.
 * When a drag begins, onSelectedChanged records the row's position and notifies a holder that
 * implements DragStateListener. Each onMove passes the swap to the adapter and records the target
 * position. clearView then hands the last recorded position to the adapter's onDrop.
 */
package com.galvonex.contact.navorg.sortorg;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.contact.navorg.providers.OrganStructMainAdapter;
import com.galvonex.utils.helper.DragStateListener;

public class OrganStructItemTouchHelperCallBack extends ItemTouchHelper.Callback {

    private final OrganStructMainAdapter adapter;
    private int dragFromPosition;
    private int dragToPosition;

    public OrganStructItemTouchHelperCallBack(OrganStructMainAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Receives the last target position recorded by onMove; if no move happened during the
        // gesture, this is the item's own position recorded when the drag started.
        adapter.onDrop(dragToPosition);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only vertical drags are allowed; the swipe flags are 0, so no swipe direction is
        // enabled.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Returning false means a long press never starts a drag, so ItemTouchHelper.startDrag
        // must be called to begin one.
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only a non-idle state records a position; the return to idle at the end of a gesture is
        // handled by clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            dragToPosition = viewHolder.getAdapterPosition();
            if (viewHolder instanceof DragStateListener) {
                ((DragStateListener) viewHolder).onDragStart();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        dragFromPosition = source.getAdapterPosition();
        dragToPosition = target.getAdapterPosition();
        // ItemTouchHelper treats the move as done only when the adapter returns true here.
        return adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onDragStart(direction);
    }
}
