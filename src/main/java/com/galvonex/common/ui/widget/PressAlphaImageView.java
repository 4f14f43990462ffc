/*
 * Halves the image's opacity while it is pressed and restores it on release, as long as pressAlpha
 * is on.
 */
package com.galvonex.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image button that turns half transparent while pressed (unless switched off).
 */
public class PressAlphaImageView extends AppCompatImageView {
    private boolean pressAlpha = true;

    public PressAlphaImageView(Context context) {
        super(context);
    }

    public PressAlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressAlphaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPressAlpha(boolean pressAlpha) {
        this.pressAlpha = pressAlpha;
        // Turning the effect off also restores full opacity, so a view switched off while pressed
        // does not stay faded.
        if (!pressAlpha) {
            setAlpha(1.0f);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // The framework calls setPressed on touch down and release, so the alpha follows the press
        // without a touch listener.
        super.setPressed(pressed);
        if (pressAlpha) {
            setAlpha(pressed ? 0.5f : 1.0f);
        }
    }
}
