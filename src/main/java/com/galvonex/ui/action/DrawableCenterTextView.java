/*
 * A text view that centres its text together with one compound drawable, instead of pinning the
 * drawable to an edge. onLayout takes a snapshot of the drawables and sets the gravity so the
 * content sits against the drawable's side. onDraw then shifts the canvas by half of the unused
 * space. Only the first non-null drawable is used, checked in the order left, right, top, bottom.
 * onDraw relies on onLayout having run first to fill the array.
 */
package com.galvonex.ui.action;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class DrawableCenterTextView extends AppCompatTextView {

    /**
     * Filled by onLayout from getCompoundDrawables in left, top, right, bottom order. It stays
     * null until the first layout.
     */
    private Drawable[] compoundDrawables;

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float margin = 0;
        final int drawablePadding = getCompoundDrawablePadding();
        // Worked example: width 300, icon 20, padding 8 and text 100 give content 128 wide. The
        // shift is then (300 - 128) / 2 = 86, so the left-aligned content moves 86 px to the
        // right.
        if (compoundDrawables[0] != null) {
            // 画左图标
            int leftDrawableWidth = compoundDrawables[0].getIntrinsicWidth();
            if (TextUtils.isEmpty(getText())) {
                margin = leftDrawableWidth;
            } else {
                float textWidth = getPaint().measureText(getText().toString());
                margin = leftDrawableWidth + drawablePadding + textWidth;
            }
            float x = (getWidth() - margin) / 2;
            canvas.translate(x, 0);
        } else if (compoundDrawables[2] != null) {
            // 画右图标
            int rightDrawWidth = compoundDrawables[2].getIntrinsicWidth();
            if (TextUtils.isEmpty(getText())) {
                margin = rightDrawWidth;
            } else {
                float textWidth = getPaint().measureText(getText().toString());
                margin = rightDrawWidth + drawablePadding + textWidth;
            }
            // The result is negative when the content is narrower than the view, which moves the
            // end-aligned content left by half the leftover space.
            float x = (margin - getWidth()) / 2;
            canvas.translate(x, 0);
        } else if (compoundDrawables[1] != null) {
            float margin2 = 0;
            int topDrawHeight = compoundDrawables[1].getIntrinsicHeight();
            if (TextUtils.isEmpty(getText())) {
                margin2 = topDrawHeight;
            } else {
                Paint.FontMetrics fm = getPaint().getFontMetrics();
                // Line height runs from ascent to descent, rounded up to a whole pixel.
                float textHeight = (float) Math.ceil(fm.descent - fm.ascent);
                margin2 = topDrawHeight + drawablePadding + textHeight;
            }
            // Same centring as the horizontal case, applied to the top-aligned content.
            float y = (getHeight() - margin2) / 2;
            canvas.translate(0, y);
        } else if (compoundDrawables[3] != null) {
            float margin2 = 0;
            int bottomDrawHeight = compoundDrawables[3].getIntrinsicHeight();
            if (TextUtils.isEmpty(getText())) {
                margin2 = bottomDrawHeight;
            } else {
                Paint.FontMetrics fm = getPaint().getFontMetrics();
                float textHeight = (float) Math.ceil(fm.descent - fm.ascent);
                margin2 = bottomDrawHeight + drawablePadding + textHeight;
            }
            // A negative shift moves the bottom-aligned content upward.
            float y = (margin2 - getHeight()) / 2;
            canvas.translate(0, y);
        }

        // The superclass draws on the translated canvas, so the text and its drawable move
        // together.
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Refreshed on each layout, so a drawable changed after that is only picked up at the next
        // layout.
        compoundDrawables = getCompoundDrawables();
        // Pinning the content to the drawable's side lets onDraw compute its shift from the view's
        // own size.
        if (compoundDrawables[0] != null || compoundDrawables[2] != null) {
            setGravity(Gravity.CENTER_VERTICAL
                    | (compoundDrawables[0] != null ? Gravity.START : Gravity.END));
        } else if (compoundDrawables[1] != null || compoundDrawables[3] != null) {
            setGravity(Gravity.CENTER_HORIZONTAL
                    | (compoundDrawables[1] != null ? Gravity.TOP : Gravity.BOTTOM));
        }
        super.onLayout(changed, left, top, right, bottom);
    }
}
