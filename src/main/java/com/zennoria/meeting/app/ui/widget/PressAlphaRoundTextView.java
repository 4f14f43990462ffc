/*
 * Rounded text view that dims to half opacity while pressed and returns to full opacity on
 * release.
 */
package com.zennoria.meeting.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.flyco.roundview.RoundTextView;

public class PressAlphaRoundTextView extends RoundTextView {
    public PressAlphaRoundTextView(Context context) {
        super(context);
    }

    public PressAlphaRoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressAlphaRoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Alpha is set outright on every press change, so any alpha set elsewhere is lost after
        // the first touch.
        if (pressed) {
            setAlpha(0.5f);
        } else {
            setAlpha(1f);
        }
    }
}
