/*
 * Shared base for the title-bar holders. The constructor looks up the common views by id in the
 * inflated layout, and applyAttributes reads the shared CommonTitleBar attributes and pushes them
 * onto those views. Subclasses call this constructor first and then look up their own views; their
 * applyAttributes overrides call this one before reading extra attributes. Two helpers put a
 * drawable on the left side of a TextView, one from a Bitmap and one from a resource.
 */
package com.galvonex.ui.titlebar.holder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galvonex.common.ui.res.R;

/**
 * Description : TITLE BAR 层CHILD层
 */

public abstract class AbstractTitleHolder implements TitleHolder {

    protected ImageView backgroundImage;
    protected Toolbar mToolbar;

    protected View divideLine;

    // Static Child Class View
    protected ImageView titleIconView;
    protected TextView titleView;

    // Static get Attributes Decared
    private int toolbarBackgroundRes;

    /**
     * Replaced by the attribute value, which is null when titleText is absent; the title then
     * shows empty.
     */
    protected String titleText = "";
    protected int titleIconRes;

    protected ImageView arrowView;

    // 上下文环境
    protected Context mContext;

    // Title队形类型
    protected int mType;
    // 是否显示浸入部分
    protected boolean showImmersion;
    /**
     * The field default is false, so without an AttributeSet applyAttributes hides the title view.
     */
    protected boolean mShowTitle;

    public AbstractTitleHolder(Context context, int type, View titleBarView) {
        mType = type;
        mContext = context;

        titleView = titleBarView.findViewById(R.id.titlebar_btn_title);
        titleIconView = titleBarView.findViewById(R.id.titlebar_iv_title);
        backgroundImage = titleBarView.findViewById(R.id.titlebar_immersion_iv);
        mToolbar = titleBarView.findViewById(R.id.titlebar_toolbar);
        arrowView = titleBarView.findViewById(R.id.titlebar_iv_arrow);
        divideLine = titleBarView.findViewById(R.id.titlebar_divide_line);
    }

    private Drawable createDrawable(Context context, Bitmap drawableBitmap) {
        if (drawableBitmap == null) {
            return null;
        }
        Drawable mDrawable = new BitmapDrawable(context.getResources(), drawableBitmap);
        return mDrawable;
    }

    public void setTextViewIcon(TextView btn, Bitmap drawableBitmap) {
        // Bitmaps are scaled by half the screen density. At density 3 the scale is 1.5, so a 40x40
        // minimum size becomes 60x60; at density 2 the size is unchanged.
        float scale = btn.getContext().getResources().getDisplayMetrics().density / 2;
        Drawable drawable = createDrawable(btn.getContext(), drawableBitmap);
        if (drawable != null) {
            drawable.setBounds(0, 0, (int) (drawable.getMinimumWidth() * scale),
                    (int) (drawable.getMinimumHeight() * scale));
            // A null bitmap skips this, leaving the button's drawables as they were.
            btn.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    public ImageView getBackgroundImage() {
        return backgroundImage;
    }

    @Override
    public ImageView getArrowView() {
        return arrowView;
    }

    public void setTextViewIconRes(TextView btn, int drawableRes) {
        Drawable mDrawable = mContext.getResources().getDrawable(drawableRes);
        // Bounds must be set because setCompoundDrawables, unlike the WithIntrinsicBounds variant,
        // draws with the drawable's current bounds.
        mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
        btn.setCompoundDrawables(mDrawable, null, null, null);
    }

    @Override
    public View getDivideLine() {
        return divideLine;
    }

    @Override
    public ImageView getTitleIcon() {
        return titleIconView;
    }

    @Override
    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public int getType() {
        return mType;
    }

    /**
     * inject attributes value
     */
    @Override
    public void applyAttributes(AttributeSet attrs) {
        // Setting parameter values
        if (attrs != null) {
            TypedArray ta = mContext.obtainStyledAttributes(attrs,
                    R.styleable.CommonTitleBar);
            if (ta != null) {
                titleText = ta.getString(R.styleable.CommonTitleBar_titleText);
                titleIconRes = ta.getResourceId(R.styleable.CommonTitleBar_titleIcon, 0);
                mShowTitle = ta.getBoolean(R.styleable.CommonTitleBar_showTitle, true);
                showImmersion = ta.getBoolean(R.styleable.CommonTitleBar_showImmersion, true);
                toolbarBackgroundRes = ta.getResourceId(R.styleable.CommonTitleBar_toolbarBackground, 0);
                ta.recycle();
            }
        }

        // Without attrs showImmersion keeps its false default, so the background image is hidden.
        int defaultShowImmersion = showImmersion
                ? View.VISIBLE : View.GONE;
        // 0 means the attribute was absent, and the toolbar keeps its layout background.
        if (toolbarBackgroundRes > 0) {
            mToolbar.setBackgroundResource(toolbarBackgroundRes);
        }
        titleView.setText(titleText);

        titleView.setVisibility(mShowTitle ? View.VISIBLE : View.GONE);

        if (titleIconRes > 0) {
            titleIconView.setImageResource(titleIconRes);
        }
        backgroundImage.setVisibility(defaultShowImmersion);

        // Arrow taps are forwarded as clicks on the title, so one title listener serves both
        // views.
        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleView.performClick();
            }
        });
    }
}
