package com.galvonex.common.util;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

/**
 * A tip bar at the bottom of the screen that holds the given view (a Snackbar), with an optional
 * action. Mode 0 shows it for a short time, any other mode for a long time.
 */
public final class TipBarBuilder {
    private final View anchor;
    private int mode;
    private Integer backgroundColor;
    private CharSequence text = "";
    private Integer textColor;
    private CharSequence actionText;
    private int actionColor;
    private View.OnClickListener actionListener;

    private TipBarBuilder(View anchor) {
        this.anchor = anchor;
    }

    public static TipBarBuilder with(View anchor) {
        return new TipBarBuilder(anchor);
    }

    public TipBarBuilder setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public TipBarBuilder setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public TipBarBuilder setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public TipBarBuilder setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    public TipBarBuilder setAction(CharSequence text, int color, View.OnClickListener listener) {
        this.actionText = text;
        this.actionColor = color;
        this.actionListener = listener;
        return this;
    }

    /** Returns null when there is no view to hang the bar on. */
    public Snackbar show() {
        if (anchor == null) {
            return null;
        }
        Snackbar bar = Snackbar.make(anchor, text, mode == 0 ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG);
        if (backgroundColor != null) {
            bar.getView().setBackgroundColor(backgroundColor);
        }
        if (textColor != null) {
            TextView textView = bar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            if (textView != null) {
                textView.setTextColor(textColor);
            }
        }
        if (actionText != null) {
            bar.setAction(actionText, actionListener);
            bar.setActionTextColor(actionColor);
        }
        bar.show();
        return bar;
    }
}
