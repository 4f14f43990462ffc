/*
 * A vertical list of tappable text tags that works like a radio group that can be cleared. setTags
 * rebuilds the rows and clears the selection. Each tap goes to onClick, which updates the single
 * checkedTag reference, restyles the old and new tags, and reports only the tapped tag to the
 * listener. Styling builds a new rounded drawable each time, from the checked state alone.
 */
package com.galvonex.checkin.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The ready-made reasons of a check-in appeal, one tag a row; one tag can be checked at a time,
 * and the listener hears each change.
 */
public class DAFeedbackTagsView extends LinearLayout implements View.OnClickListener {

    public interface OnTagChangeListener {
        void onTagChanged(DAFeedbackTagsView self, String text, boolean isChecked);
    }

    /**
     * May be null, in which case taps still change the selection but no one is told.
     */
    private OnTagChangeListener listener;
    /**
     * The single checked row, or null when none is checked.
     */
    private TextView checkedTag;

    public DAFeedbackTagsView(Context context) {
        this(context, null);
    }

    public DAFeedbackTagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setTags(List<String> tags) {
        // Replacing the tags removes the old rows and clears the selection, without telling the
        // listener.
        removeAllViews();
        checkedTag = null;
        // A null list leaves the view empty; an empty list does the same.
        if (tags == null) {
            return;
        }
        int padding = dp(8);
        for (String tag : tags) {
            TextView view = new TextView(getContext());
            view.setText(tag);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // At 8dp vertical padding, the horizontal padding is doubled to 16dp, and each row
            // gets an 8dp top margin.
            view.setPadding(padding * 2, padding, padding * 2, padding);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = padding;
            // This view handles taps on every row, which is why onClick can cast the tapped view
            // to TextView.
            view.setOnClickListener(this);
            addView(view, params);
            style(view, false);
        }
    }

    public void setOnTagChangeListener(OnTagChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        TextView tag = (TextView) v;
        // Tapping the checked tag clears it, and tapping any other tag checks that one. Example:
        // with A checked, a tap on B unstyles A, checks B and reports (B, true), with no separate
        // report that A was cleared.
        boolean checked = tag != checkedTag;
        if (checkedTag != null) {
            style(checkedTag, false);
        }
        checkedTag = checked ? tag : null;
        style(tag, checked);
        if (listener != null) {
            listener.onTagChanged(this, tag.getText().toString(), checked);
        }
    }

    private void style(TextView tag, boolean checked) {
        GradientDrawable background = new GradientDrawable();
        // Each call builds a new drawable, so tags never share background state; the 14dp radius
        // gives pill-shaped rows.
        background.setCornerRadius(dp(14));
        background.setStroke(dp(1), checked ? Color.parseColor("#3CBAFF") : Color.parseColor("#DCE1E8"));
        background.setColor(checked ? Color.parseColor("#EBF7FF") : Color.WHITE);
        tag.setBackground(background);
        tag.setTextColor(checked ? Color.parseColor("#3CBAFF") : Color.parseColor("#333333"));
    }

    private int dp(int value) {
        // The dp conversion truncates to whole pixels, so 1dp at density 1.5 becomes 1px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
