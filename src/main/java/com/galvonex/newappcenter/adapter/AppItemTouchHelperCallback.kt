/*
 * Configures ItemTouchHelper for dragging grid items in all four directions, with swiping turned
 * off. Long-press drag is disabled here, so a drag begins only when code calls startDrag. Each
 * move is allowed or refused by the SelectableCallback's canSelect for the source and target
 * adapter positions.
 */
package com.galvonex.newappcenter.adapter

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class AppItemTouchHelperCallback(private val appTouchHelper: SelectableCallback) :
        ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun isLongPressDragEnabled(): Boolean = false

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return appTouchHelper.canSelect(viewHolder.adapterPosition, target.adapterPosition)
    }
}
