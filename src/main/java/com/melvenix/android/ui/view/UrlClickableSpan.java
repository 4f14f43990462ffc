/*
 * A clickable span that passes its stored text to a listener when tapped and applies optional
 * styling: colour, underline, text size and bold. Styling options left at their defaults keep the
 * paint's own values.
 */
package com.melvenix.android.ui.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;

public class UrlClickableSpan extends ClickableSpan {
    String text;
    int color;
    SpanClickListener listener;
    boolean underlined = true;

    float textSize = -1;
    boolean bold = false ;

    /**
     * The two shorter constructors leave underline on, text size at -1 and bold off.
     */
    public UrlClickableSpan(String text, int color, SpanClickListener listener) {
        this.text = text;
        this.color = color;
        this.listener = listener;
    }

    public UrlClickableSpan(String text, int color, SpanClickListener listener, boolean underlined) {
        this.text = text;
        this.color = color;
        this.listener = listener;
        this.underlined = underlined;
    }

    public UrlClickableSpan(String text, int color, SpanClickListener listener, boolean underlined, float textSize, boolean bold) {
        this.text = text;
        this.color = color;
        this.listener = listener;
        this.underlined = underlined;
        this.textSize = textSize;
        this.bold = bold;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            // The listener receives the span's stored text, not the text it covers in the widget.
            listener.onClick(text);
        }
        if (widget instanceof TextView) {
            // 去掉点击阴影
            ((TextView) widget).setHighlightColor(MelvenixApplication.getContext().getResources().getColor(R.color.transparent));
        }
    }


    @Override
    public void updateDrawState(TextPaint ds) {
        // A colour of 0 keeps the paint's existing colour.
        if (color != 0) {
            ds.setColor(color);
        }
        ds.setUnderlineText(underlined);
        // -1 means keep the paint's text size.
        if(textSize != -1) {
            ds.setTextSize(textSize);
        }

        //作用是对字体进行加粗
        ds.setFakeBoldText(bold);
    }

    public interface SpanClickListener {
        void onClick(String text);
    }
}
