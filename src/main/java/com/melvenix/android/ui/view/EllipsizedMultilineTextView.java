package com.melvenix.android.ui.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that shortens a text to its maximum lines with "…" at the chosen place, also at
 * the start or in the middle, which a multi-line TextView cannot do by itself.
 */
public class EllipsizedMultilineTextView extends AppCompatTextView {

    private static final String ELLIPSIS = "\u2026";
    private TextUtils.TruncateAt truncateAt = TextUtils.TruncateAt.END;

    public EllipsizedMultilineTextView(Context context) {
        super(context);
    }

    public EllipsizedMultilineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizedMultilineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTruncateAt(TextUtils.TruncateAt where) {
        truncateAt = where == null ? TextUtils.TruncateAt.END : where;
    }

    /**
     * Shows text, shortened so that it fits the maximum lines at the given width.
     */
    public void ellipsize(CharSequence text, int width) {
        if (text == null) {
            setText(null);
            return;
        }
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0 || fits(text, available)) {
            setText(text);
            return;
        }
        // The longest kept part that still fits, found by halving.
        int low = 0;
        int high = text.length();
        while (low < high) {
            int mid = (low + high + 1) / 2;
            if (fits(shorten(text, mid), available)) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        setText(shorten(text, low));
    }

    CharSequence shorten(CharSequence text, int keep) {
        int length = text.length();
        switch (truncateAt) {
            case START:
                return ELLIPSIS + text.subSequence(length - keep, length);
            case MIDDLE:
                int head = (keep + 1) / 2;
                int tail = keep - head;
                return text.subSequence(0, head) + ELLIPSIS + text.subSequence(length - tail, length);
            default:
                return text.subSequence(0, keep) + ELLIPSIS;
        }
    }

    private boolean fits(CharSequence text, int width) {
        StaticLayout layout = new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getLineCount() <= getMaxLines();
    }
}
