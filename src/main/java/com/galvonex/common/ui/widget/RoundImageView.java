/*
 * Draws an image over a rounded background from the library's RoundViewDelegate, which reads the
 * rv_ attributes from the layout. Callers change colours, corners or stroke through getDelegate,
 * and the background is applied again after every layout.
 */
package com.galvonex.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.flyco.roundview.RoundViewDelegate;

/**
 * An image on a rounded background whose colour, corners and stroke its delegate sets (the
 * rv_* attributes, as for RoundTextView).
 */
public class RoundImageView extends AppCompatImageView {
    private final RoundViewDelegate delegate;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The delegate is built from the same attributes as the view.
        delegate = new RoundViewDelegate(this, context, attrs);
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Applies the delegate's background again after each layout pass.
        delegate.setBgSelector();
    }
}
