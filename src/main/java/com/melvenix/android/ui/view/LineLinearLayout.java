/*
 * Draws a pill-shaped background behind a row holding an input field and up to two icons, and
 * changes its fill, border and icons according to a status value. After inflation the children are
 * scanned once to find the EditText and the first two ImageViews. Focus changes on either the
 * EditText or the layout itself feed setStatus, which swaps colors and icon resources and requests
 * a redraw. onMeasure stores the size and radius and drops the cached rectangles, and dispatchDraw
 * rebuilds them on the next draw before painting the background under the children.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;

/**
 * edittext 外角为圆角
 */
public class LineLinearLayout extends LinearLayout implements View.OnFocusChangeListener {
    /**
     * Holds the last EditText child found in onFinishInflate. It stays null until then, and if
     * there is none no focus listener is attached.
     */
    private EditText editText;
    private Paint mPaint;
    private int height;
    private int width;
    private int radius;
    private Context mContext;

    private int color;
    private int normalColor;
    private int focusedColor;
    private int warningColor;
    private int disabledColor;

    private RectF backgroundRect;
    private RectF borderRect;

    /**
     * Starts at 2 so that init's setStatus call applies the normal color. Any value other than 1
     * or 3 is drawn and given icons as if it were 2.
     */
    private int status = 2;// 1:focused,2:normal,3:warning

    /**
     * Read in a field initializer, so it runs before the constructor body and needs
     * MelvenixApplication.getContext() to return a usable context by then. It is the inset of the
     * inner rectangle and therefore the visible border thickness.
     */
    private int borderWidth = MelvenixApplication.getContext().getResources()
            .getDimensionPixelSize(R.dimen.common_bg_frame_line);

    /**
     * The first ImageView child becomes the left icon and the second the right one; any further
     * ImageViews are ignored.
     */
    private ImageView leftImageView;
    private ImageView rightImageView;

    /**
     * -1 means no resource was given, and setStatus then leaves that icon's current image alone.
     */
    private int leftFocusedResId = -1;
    private int rightFocusedResId = -1;
    private int leftNormalResId = -1;
    private int rightNormalResId = -1;

    public LineLinearLayout(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public LineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public LineLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void bindFocusListener() {
        try {
            if (editText != null) {
                editText.setOnFocusChangeListener(this);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from every constructor before inflation finishes, so the image views are still null
     * here and the setStatus call only sets the color. mPaint must be created first because
     * setStatus sets the paint style.
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Style.FILL);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        normalColor = mContext.getResources().getColor(R.color.edittext_bg_color);

        focusedColor = mContext.getResources().getColor(R.color.fc5);

        disabledColor = mContext.getResources().getColor(R.color.fc4);

        warningColor = mContext.getResources().getColor(R.color.linelinear_warning);

        color = normalColor;

        setStatus(status);
    }

    /**
     * Paints up to two filled rounded rectangles under the children. With status 1 the full rect
     * is filled with focusedColor and an inner rect inset by borderWidth is filled with
     * normalColor, leaving a focused-color ring borderWidth thick. Status 3 fills disabledColor
     * and then warningColor, inset the same way. Any other status draws only the normal
     * background. super.dispatchDraw runs last in every branch so the children end up on top.
     */
    @Override
    protected void dispatchDraw(final Canvas canvas) {
        final int cot = canvas.save();

        // 背景
        mPaint.setColor(color);
        // The rect is built on the first draw after a measure from the last measured size and is
        // reused until the next measure.
        if (backgroundRect == null) {
            backgroundRect = new RectF(0, 0, width, height);
        }
        canvas.drawRoundRect(backgroundRect, radius, radius, mPaint);

        if (status == 1) {
            // 焦点
            if (borderRect == null) {
                // Both inner-rect branches share one cached rect and use the same corner radius as
                // the outer one.
                borderRect = new RectF(borderWidth, borderWidth, width - borderWidth, height - borderWidth);
            }
            mPaint.setColor(normalColor);
            mPaint.setStyle(Style.FILL);
            canvas.drawRoundRect(borderRect, radius, radius, mPaint);
        }
        else if (status == 3) {
            if (borderRect == null) {
                borderRect = new RectF(borderWidth, borderWidth, width - borderWidth, height - borderWidth);
            }
            mPaint.setColor(warningColor);
            mPaint.setStyle(Style.FILL);
            canvas.drawRoundRect(borderRect, radius, radius, mPaint);
        }
        else {// 默认
            canvas.restoreToCount(cot);
            super.dispatchDraw(canvas);
            return;
        }

        // 绘制子控件
        canvas.restoreToCount(cot);
        super.dispatchDraw(canvas);
    }

    /**
     * The scan follows inflated child order: with children EditText, ImageView, ImageView, the
     * first image becomes left and the second right.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        final int count = this.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                final View childView = this.getChildAt(i);
                if (childView instanceof EditText) {
                    editText = (EditText) childView;
                }
                else {
                    if (childView instanceof ImageView) {
                        if (leftImageView == null) {
                            leftImageView = (ImageView) childView;
                        }
                        else if (rightImageView == null) {
                            rightImageView = (ImageView) childView;
                        }
                    }
                }
            }
        }

        bindFocusListener();

        //设置EditText与连线间隔
        int offset = mContext.getResources().getDimensionPixelSize(R.dimen.common_margin_dz1);
        // Replaces any horizontal padding from the layout XML and sets top and bottom padding to
        // 0.
        this.setPadding(offset, 0, offset, 0);
    }

    /**
     * Fired by the EditText's focus. A warning status 3 is replaced by 1 or 2 on the next focus
     * change.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        setStatus(hasFocus ? 1 : 2);

    }

    /**
     * Covers the case where the layout itself, rather than the EditText, takes focus.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        setStatus(gainFocus ? 1 : 2);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = this.getMeasuredWidth();

        height = this.getMeasuredHeight();

        // The division is integer division, so a height of 45 gives a radius of 22. A radius of
        // half the height turns the ends into semicircles.
        radius = Math.round(height / 2);

        // Cleared so that the next dispatchDraw builds the rectangles from the new size.
        backgroundRect = null;
        borderRect = null;

    }

    /**
     * Reapplies the current status so the new icon shows at once. The image view must already
     * exist, so this only takes effect when called after inflation.
     */
    public void setLeftDrawable(int focusedResId, int defaultResId) {
        leftFocusedResId = focusedResId;
        leftNormalResId = defaultResId;
        setStatus(status);
    }

    public void setRightDrawable(int focusedResId, int defaultResId) {
        rightFocusedResId = focusedResId;
        rightNormalResId = defaultResId;
        setStatus(status);
    }

    /**
     * Status 3 uses the focused icons, the same as status 1.
     */
    public void setStatus(int status) {
        this.status = status;

        // focused
        if (status == 1) {
            if (leftImageView != null && leftFocusedResId != -1) {
                leftImageView.setImageResource(leftFocusedResId);
            }
            if (rightImageView != null && rightFocusedResId != -1) {
                rightImageView.setImageResource(rightFocusedResId);
            }
            mPaint.setStyle(Style.FILL);
            color = focusedColor;
        }
        else if (status == 3) {
            if (leftImageView != null && leftFocusedResId != -1) {
                leftImageView.setImageResource(leftFocusedResId);
            }
            if (rightImageView != null && rightFocusedResId != -1) {
                rightImageView.setImageResource(rightFocusedResId);
            }
            mPaint.setStyle(Style.FILL);
            color = disabledColor;
        }
        // normal
        else {
            if (leftImageView != null && leftNormalResId != -1) {
                leftImageView.setImageResource(leftNormalResId);
            }
            if (rightImageView != null && rightNormalResId != -1) {
                rightImageView.setImageResource(rightNormalResId);
            }

            mPaint.setStyle(Style.FILL);
            color = normalColor;
        }
        // Triggers dispatchDraw, which reads color for the background fill.
        invalidate();
    }
}
