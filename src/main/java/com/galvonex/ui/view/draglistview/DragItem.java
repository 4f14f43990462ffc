package com.galvonex.ui.view.draglistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The view that follows the finger while an item is dragged on a BoardView. Subclasses copy the
 * dragged row's content into it and size it.
 */
public class DragItem {
    private final View dragView;

    public DragItem(Context context, int layoutId) {
        dragView = LayoutInflater.from(context).inflate(layoutId, null);
        dragView.setVisibility(View.GONE);
    }

    public View getDragItemView() {
        return dragView;
    }

    public void onDragStart(View dragView) {
    }

    public void onDragEnd(View dragView) {
    }

    /** Fills the drag view (target) from the dragged row (source). */
    public void copyItemContent(View source, View target) {
    }

    /** Gives the drag view (target) the size of the dragged row (source). */
    public void resizeDragView(View source, View target) {
    }
}
