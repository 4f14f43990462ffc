/*
 * An ImageView that, in MATRIX scale type, scales its drawable to fill one view dimension and pins
 * it to one edge. init reads the alignType attribute once. setFrame recomputes the matrix whenever
 * the frame is set, so the image follows the current view size.
 */
package com.galvonex.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melvenix.client.R;

public class MatrixImageView extends ImageView {

    public enum AlignType {
        LEFT,
        TOP,
        RIGHT,
        BOTTOM;

        final int nativeInt;

        private AlignType() {
            // init maps the XML integer back with values()[v], so attribute value 0 is LEFT, 1
            // TOP, 2 RIGHT and 3 BOTTOM.
            this.nativeInt = ordinal();
        }
    }

    private AlignType alignType;

    public MatrixImageView(Context context) {
        super(context);
        init(context, null);
    }

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MatrixImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void updateMatrix() {
        if (this.getDrawable() == null) {
            return;
        }
        Matrix matrix = getImageMatrix();
        matrix.reset();
        float viewH = this.getHeight();
        float viewW = this.getWidth();
        float sourceH = this.getDrawable().getIntrinsicHeight();
        float sourceW = this.getDrawable().getIntrinsicWidth();
        float scaleX = viewW / sourceW;
        float scaleY = viewH / sourceH;
        // LEFT and RIGHT scale by height, TOP and BOTTOM by width. With no attributes alignType
        // stays null and falls through to the width-based branch used for TOP.
        if (alignType == AlignType.LEFT) {
            matrix.postScale(scaleY, scaleY, 0, 0);
        } else if (alignType == AlignType.RIGHT) {
            // Shift the image so its right edge meets the view's right edge, then scale around
            // that edge. For a 200x100 view and a 50x50 image, the image first sits at x 150..200,
            // and a scale of 2 about x=200 maps it to 100..200.
            matrix.postTranslate(viewW - sourceW, 0);
            matrix.postScale(scaleY, scaleY, viewW, 0);
        } else if (alignType == AlignType.BOTTOM) {
            matrix.postTranslate(0, viewH - sourceH);
            matrix.postScale(scaleX, scaleX, 0, viewH);
        } else {
            matrix.postScale(scaleX, scaleX, 0, 0);
        }
        setImageMatrix(matrix);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MatrixImageView, 0, 0);
            try {
                int v = ta.getInt(R.styleable.MatrixImageView_alignType, AlignType.TOP.nativeInt);
                this.alignType = AlignType.values()[v];
            } finally {
                ta.recycle();
            }
        }
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        boolean b = super.setFrame(left, top, right, bottom);
        if (getScaleType() == ScaleType.MATRIX) {
            updateMatrix();
        }
        return b;
    }
}
