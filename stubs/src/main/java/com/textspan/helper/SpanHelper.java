/*
 * Stand-in for the span-helper of the span-builder library (not served by any registry): colours,
 * sizes and links every occurrence of some keywords in a TextView's text, with Android's own spans.
 */
package com.textspan.helper;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class SpanHelper {
    private final TextView textView;
    private final SpannableString text;
    private boolean hasLink;

    private SpanHelper(TextView textView, String text) {
        this.textView = textView;
        this.text = new SpannableString(text);
    }

    public static SpanHelper with(TextView textView, String text) {
        return new SpanHelper(textView, text);
    }

    public SpanHelper color(int colorRes, String... keywords) {
        int color = ContextCompat.getColor(textView.getContext(), colorRes);
        for (int[] range : ranges(keywords)) {
            text.setSpan(new ForegroundColorSpan(color), range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    /** size in dp when dip is true, else in pixels. */
    public SpanHelper size(int size, boolean dip, String... keywords) {
        for (int[] range : ranges(keywords)) {
            text.setSpan(new AbsoluteSizeSpan(size, dip), range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SpanHelper click(ClickableSpan span, String... keywords) {
        for (int[] range : ranges(keywords)) {
            text.setSpan(span, range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            hasLink = true;
        }
        return this;
    }

    public void build() {
        if (hasLink) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.setText(text);
    }

    private java.util.List<int[]> ranges(String... keywords) {
        java.util.List<int[]> out = new java.util.ArrayList<>();
        String s = text.toString();
        for (String k : keywords) {
            if (k == null || k.isEmpty()) {
                continue;
            }
            for (int i = s.indexOf(k); i >= 0; i = s.indexOf(k, i + k.length())) {
                out.add(new int[]{i, i + k.length()});
            }
        }
        return out;
    }
}
