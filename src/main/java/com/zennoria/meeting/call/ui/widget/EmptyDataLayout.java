/*
 * Placeholder layout for empty lists: each constructor inflates the empty-state layout into this
 * LinearLayout and arranges its children vertically, centred horizontally.
 */
package com.zennoria.meeting.call.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zennoria.meeting.call.R;

public class EmptyDataLayout extends LinearLayout {
    public EmptyDataLayout(Context context) {
        super(context);
        init(context, null);
    }

    public EmptyDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EmptyDataLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Passing this as the root attaches the inflated views directly as children of this
        // layout.
        View.inflate(context, R.layout.meeting_ly_empty, this);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(VERTICAL);
    }
}
