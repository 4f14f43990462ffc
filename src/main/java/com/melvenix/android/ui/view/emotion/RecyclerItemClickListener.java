/*
 * Item touch listener for a RecyclerView. For each event offered for interception, it records the
 * RecyclerView and the child under the touch point and passes the event to mGestureDetector. It
 * then returns false, so the list never hands the gesture over to it. onTouchEvent and
 * onRequestDisallowInterceptTouchEvent do nothing.
 */
package com.melvenix.android.ui.view.emotion;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    GestureDetector mGestureDetector;

    private RecyclerView recyclerView;
    private View pressedView;



    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        pressedView = rv.findChildViewUnder(e.getX(), e.getY());
        recyclerView = rv;
        mGestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
