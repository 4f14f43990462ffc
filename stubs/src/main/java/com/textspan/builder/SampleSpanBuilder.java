/*
 * Stand-in for the span-builder library (not served by any registry): colours ranges of a
 * TextView's text and makes a part of it a link, with Android's own spans.
 */
package com.textspan.builder;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.textspan.builder.link.SimpleSampleLinkable;

public class SampleSpanBuilder {

    private final TextView textView;
    private final SpannableString text;
    private boolean hasLink;

    private SampleSpanBuilder(TextView textView, String text) {
        this.textView = textView;
        this.text = new SpannableString(text);
    }

    public static SampleSpanBuilder from(TextView textView, String text) {
        return new SampleSpanBuilder(textView, text);
    }

    /** Colours text[start, end) with the colour resource. */
    public SampleSpanBuilder color(int colorRes, int start, int end) {
        text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(textView.getContext(), colorRes)),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /** Makes the first occurrence of linkText clickable. */
    public SampleSpanBuilder link(final SimpleSampleLinkable linkable, final boolean underline, final String linkText) {
        int start = text.toString().indexOf(linkText);
        if (start < 0) {
            return this;
        }
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                linkable.onLinkClick(widget, linkText);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(underline);
            }
        }, start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hasLink = true;
        return this;
    }

    public void build() {
        textView.setText(text);
        if (hasLink) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
