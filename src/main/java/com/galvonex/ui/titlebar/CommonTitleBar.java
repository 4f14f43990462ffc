/*
 * Hosts one of three title-bar layouts and forwards calls to the TitleHolder that wraps it. The
 * layout is chosen by an integer type read from the CommonTitleBar_type attribute (default 1).
 * That layout is inflated into this RelativeLayout, wrapped in a matching holder, and given the
 * same AttributeSet through applyAttributes. Public setters act on the holder's title, icon and
 * arrow views, and the typed getters return the holder only when its type matches. parseAttributes
 * must run before initTitleHolder, because the switch reads the type it stores.
 */
package com.galvonex.ui.titlebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galvonex.common.ui.res.R;
import com.galvonex.ui.titlebar.holder.FellowTitleHolder;
import com.galvonex.ui.titlebar.holder.HomeMainTitleHolder;
import com.galvonex.ui.titlebar.holder.NormalTitleHolder;
import com.galvonex.ui.titlebar.holder.TitleHolder;

/**
 * Description :TITLE BAR 层PARENT层 模型层
 */

public class CommonTitleBar extends RelativeLayout {
    private Context mContext;

    /**
     * 0 selects the home main layout, 1 the normal one and 2 the fellow one; any other value falls
     * back to the normal layout.
     */
    private int type = 1;

    private TitleHolder titleHolder;

    /**
     * Built from code there are no attributes, so the type stays 1 and the holder receives null in
     * applyAttributes.
     */
    public CommonTitleBar(Context context) {
        super(context);
        mContext = context;
        initDefaultType();
        initTitleHolder(null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        parseAttributes(context, attrs);
        initTitleHolder(attrs);
    }

    /*******************************
     * Initialize
     ***********************************/
    private void initDefaultType() {
        type = 1;
    }

    /**
     * Initial each titleHolder Layout
     */
    private void initTitleHolder(AttributeSet attrs) {
        View inflateView;
        switch (type) {
            case 0:
                inflateView = LayoutInflater.from(mContext)
                        .inflate(R.layout.titlebar_homemain, this);
                titleHolder = new HomeMainTitleHolder(mContext, type, inflateView);
                break;
            case 1:
                inflateView = LayoutInflater.from(mContext)
                        .inflate(R.layout.titlebar_normal, this);
                titleHolder = new NormalTitleHolder(mContext, type, inflateView);
                break;
            case 2:
                inflateView = LayoutInflater.from(mContext)
                        .inflate(R.layout.titlebar_homemain_feature_fellow, this);
                titleHolder = new FellowTitleHolder(mContext, type, inflateView);
                break;
            // An unknown type such as 5 inflates the normal layout and passes type 1, so getType
            // reports 1 and getNormalTitleHolder still returns the holder.
            default:
                inflateView = LayoutInflater.from(mContext)
                        .inflate(R.layout.titlebar_normal, this);
                titleHolder = new NormalTitleHolder(mContext, 1, inflateView);
                break;
        }
        titleHolder.applyAttributes(attrs);
    }

    /******************************************* 自定义属性参数 ***********************************************/
    /**
     * Parse Attributes
     */
    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.CommonTitleBar);
        // Stored before initTitleHolder runs, which is why the two-argument constructor calls this
        // first.
        this.type = ta.getInteger(R.styleable.CommonTitleBar_type,
                1);
        ta.recycle();
    }

    /*********************************
     * Public function
     ***********************************/
    /**
     * dynamic setting Titlebar Height
     *
     * @param params curr Titlebar LayoutParams
     */
    public void setTitleBarHeight(MarginLayoutParams params) {
        if (params == null) {
            return;
        }

        try {
            // Below API 23 the height is the title bar height alone, with the shorter background.
            // From API 23 the status bar height is added and the taller background is used; for
            // example, heights of 63 and 144 give 207.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                params.height = TitleBarState.getTitleBarHeight(mContext);
                setLayoutParams(params);
                titleHolder.getBackgroundImage().setImageResource(R.drawable.v10_titlebar_bg_112);
            } else {
                params.height = TitleBarState.getStatusBarHeight(mContext) + TitleBarState.getTitleBarHeight(mContext);
                setLayoutParams(params);
                titleHolder.getBackgroundImage().setImageResource(R.drawable.v10_titlebar_bg_160);
            }

            this.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startArrowAnimation(Animation animation) {
        titleHolder.getArrowView().startAnimation(animation);
    }

    /** Plays one of the arrow states that {@link TitleBarState} gives. */
    public void setTitleState(Animation state) {
        startArrowAnimation(state);
    }

    /**
     * get divideLine
     */
    public View getDivideLine() {
        return titleHolder.getDivideLine();
    }

    public HomeMainTitleHolder getHomeMainTitleHolder() {
        // Type 2 holders are FellowTitleHolder, a subclass, yet this returns null for them;
        // getHomeMainTitleHolderFeatureFellow returns those.
        return titleHolder.getType() == 0
                ? (HomeMainTitleHolder) titleHolder : null;
    }

    public FellowTitleHolder getHomeMainTitleHolderFeatureFellow() {
        return titleHolder.getType() == 2
                ? (FellowTitleHolder) titleHolder : null;
    }

    public NormalTitleHolder getNormalTitleHolder() {
        return titleHolder.getType() == 1
                ? (NormalTitleHolder) titleHolder : null;
    }

    public CharSequence getTitle() {
        // Returns an empty string when the inflated layout has no title view.
        return getTitleView() != null ? getTitleView().getText() : "";
    }

    public ImageView getTitleIcon() {
        return titleHolder.getTitleIcon();
    }

    public TextView getTitleView() {
        return titleHolder.getTitleView();
    }

    public Toolbar getToolbar() {
        return titleHolder.getToolbar();
    }

    public void setArrowVisibility(int visibility) {
        titleHolder.getArrowView().setVisibility(visibility);
    }

    /**
     * The size is given in dp, not sp, so it does not follow the user's font scale.
     */
    public void setFixedTitleFontDp(int fontDp) {
        if (getTitleView() != null) {
            getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontDp);
        }
    }

    public void setTitle(int resId) {
        if (getTitleView() != null) {
            getTitleView().setText(resId);
        }
    }

    public void setTitle(String title) {
        if (getTitleView() != null) {
            getTitleView().setText(title);
        }
    }

    /**
     * Set Title Click Listener
     */
    public void setTitleClickListener(OnClickListener listener) {
        // The arrow forwards its clicks to the title view, so this listener also fires when the
        // arrow is tapped.
        if (getTitleView() != null) {
            getTitleView().setOnClickListener(listener);
        }
    }

    public void setTitleIcon(Bitmap bitmap) {
        if (getTitleIcon() != null) {
            getTitleIcon().setImageBitmap(bitmap);
        }
    }

    public void setTitleIconClickListener(OnClickListener listener) {
        if (getTitleIcon() != null) {
            getTitleIcon().setOnClickListener(listener);
        }
    }
}
