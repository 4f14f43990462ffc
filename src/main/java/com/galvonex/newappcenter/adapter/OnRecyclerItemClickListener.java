/*
 * Turns raw touches on a RecyclerView into per-item tap and long-press callbacks. Each event that
 * the RecyclerView routes to this listener is fed to a GestureDetectorCompat. Its inner
 * GestureListener finds the child view under the touch point and passes that child's ViewHolder to
 * the subclass's onItemSingleTap or onItemLongPress. The listener only observes touches, so the
 * RecyclerView still scrolls and its children still receive their own events.
 */
package com.galvonex.newappcenter.adapter;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private RecyclerView mRecyclerView;
    private GestureDetectorCompat gestureDetector;

    public OnRecyclerItemClickListener(RecyclerView mRecyclerView) {
        this.mRecyclerView = mRecyclerView;
        // The same RecyclerView is used to look up children, so this listener should be added to
        // that RecyclerView.
        gestureDetector = new GestureDetectorCompat(mRecyclerView.getContext(), new GestureListener());
    }

    public abstract void onItemSingleTap(RecyclerView.ViewHolder vh);
    public abstract void onItemLongPress(RecyclerView.ViewHolder vh);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false never claims the gesture; the detector only watches it.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Coordinates are relative to the RecyclerView. A tap on empty space or padding finds
            // no child and fires nothing.
            View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder vh = mRecyclerView.getChildViewHolder(child);
                onItemSingleTap(vh);
            }
            // Returns true even when no child was hit, marking the tap as handled for the
            // detector.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder vh = mRecyclerView.getChildViewHolder(child);
                onItemLongPress(vh);
            }
        }
    }
}
