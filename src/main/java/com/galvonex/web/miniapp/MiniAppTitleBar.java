/*
 * Toolbar that inflates its own title layout and exposes the back, home, more and close icons, the
 * title text and a popup menu through getters. It switches all of them between a dark and a light
 * icon and text set. When its context is an Activity, it also colours the status bar to match.
 */
package com.galvonex.web.miniapp;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.PopMenuDialog;
import com.melvenix.android.ui.StatusBarUtils;

public class MiniAppTitleBar extends Toolbar {
    private PopMenuDialog popUpWindow;
    private TextView titleView;
    private Context context;
    private View titleRoot;
    private ImageView closeButton;
    private ImageView homeButton;
    private ImageView backButton;
    private ImageView moreButton;

    public MiniAppTitleBar(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.titlebar_miniapp, this);
        // This is only set in the code-only constructor; the XML constructor uses layout
        // attributes and clears content insets instead.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        initViews();
    }

    public MiniAppTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.titlebar_miniapp, this);
        // Toolbar content insets are cleared so the inflated layout is not indented.
        setContentInsetsRelative(0, 0);
        initViews();
    }

    /**
     * This must run after inflation, since it looks up children of the inflated layout; the popup
     * is created here once and reused.
     */
    private void initViews() {
        titleRoot = findViewById(R.id.rl_titlebar_root);
        backButton = findViewById(R.id.iv_back);
        homeButton = findViewById(R.id.iv_home);
        titleView = findViewById(R.id.tv_title);
        moreButton = findViewById(R.id.iv_more);
        closeButton = findViewById(R.id.iv_close);
        popUpWindow = new PopMenuDialog(context, -2, -2, R.style.yzj_titlebar_pop_anim);
        // The status bar is only styled when the context is an Activity; other contexts skip it.
        if (this.context instanceof Activity) {
            StatusBarUtils.setStatusBarColorResWithLight((Activity) context, R.color.bg2, true);
        }
    }

    public ImageView getIvBack() {
        return backButton;
    }

    public ImageView getIvClose() {
        return closeButton;
    }

    public ImageView getIvHome() {
        return homeButton;
    }

    public ImageView getIvMore() {
        return moreButton;
    }

    public PopMenuDialog getPopUpWindow() {
        return popUpWindow;
    }

    public View getRlRoot() {
        return titleRoot;
    }

    public TextView getTvTitle() {
        return titleView;
    }

    /**
     * The background, the icon style and the status bar change together from one call.
     */
    public void setNavigationBarColor(boolean dark, int color) {
        titleRoot.setBackgroundColor(color);
        setNavigationStyle(dark);
        if (context instanceof Activity) {
            StatusBarUtils.setStatusBarColorWithLight((Activity) context, color, dark);
        }
    }

    public void setNavigationStyle(boolean dark) {
        // dark=true selects the *_dark drawables and the fc1 text colour; the early return stops
        // the light set below from overwriting them.
        if (dark) {
            titleView.setTextColor(context.getResources().getColor(R.color.selector_text_fc1_fc1_50));
            backButton.setImageResource(R.drawable.vector_mini_title_back_dark);
            homeButton.setImageResource(R.drawable.vector_mini_title_homepage_dark);
            moreButton.setImageResource(R.drawable.vector_mini_title_more_dark);
            closeButton.setImageResource(R.drawable.vector_mini_title_close_dark);
            return;
        }
        titleView.setTextColor(context.getResources().getColor(R.color.selector_text_fc6_fc6_50));
        backButton.setImageResource(R.drawable.vector_mini_title_back_light);
        homeButton.setImageResource(R.drawable.vector_mini_title_homepage_light);
        moreButton.setImageResource(R.drawable.vector_mini_title_more_light);
        closeButton.setImageResource(R.drawable.vector_mini_title_close_light);
    }

    /**
     * The listener is stored on the single popup created in initViews.
     */
    public void setPopUpDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        popUpWindow.setOnDismissListener(onDismissListener);
    }

    public void setTitleRootBackgroundResource(int resId) {
        titleRoot.setBackgroundResource(resId);
    }
}
