/*
 * Stand-in for the span-builder library (not served by any registry): gives a range of a
 * TextView's text a text appearance style, with Android's own spans.
 */
package com.span.style;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

public class SpanBuilder {

    private final TextView textView;
    private final SpannableString text;

    private SpanBuilder(TextView textView, String text) {
        this.textView = textView;
        this.text = new SpannableString(text);
    }

    public static SpanBuilder create(TextView textView, String text) {
        return new SpanBuilder(textView, text);
    }

    /** Applies the style resource to text[start, end). */
    public SpanBuilder setTextAppearance(int styleRes, int start, int end) {
        text.setSpan(new TextAppearanceSpan(textView.getContext(), styleRes), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public void build() {
        textView.setText(text);
    }
}
