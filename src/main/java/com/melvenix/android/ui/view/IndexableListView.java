package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with an alphabet index bar (IndexScroller) over its right edge. The bar exists only
 * while fast scroll is enabled; its sections come from an adapter that is a SectionIndexer.
 */
public class IndexableListView extends ListView {

    private boolean isFastScrollEnabled;
    private IndexScroller mScroller;

    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFastScrollEnabled() {
        return isFastScrollEnabled;
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        isFastScrollEnabled = enabled;
        if (isFastScrollEnabled) {
            if (mScroller == null) {
                mScroller = new IndexScroller(getContext(), this);
                mScroller.setAdapter(getAdapter());
                mScroller.onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            }
        } else if (mScroller != null) {
            mScroller.hide();
            mScroller = null;
        }
    }

    public IndexScroller getmScroller() {
        return mScroller;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mScroller != null) {
            mScroller.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The index bar takes the touch first, so a drag on it does not scroll the list.
        if (mScroller != null && mScroller.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (mScroller != null) {
            mScroller.setAdapter(adapter);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mScroller != null) {
            mScroller.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
