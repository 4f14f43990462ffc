/*
 * Base for drop-down popups that play enter and exit animations on a view chosen by the subclass,
 * and dim the screen below the anchor with a mask. showWithAnimation measures the anchor, starts
 * the enter animation and shows the mask before showing the window. dismiss fades the mask out and
 * waits for the exit animation to end before calling onDismissed and closing the window.
 */
package com.galvonex.ui.popup2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.jakewharton.rxbinding2.view.RxView;
import com.galvonex.home.filter.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public abstract class BaseDialog extends PopupWindow {


    /**
     * Host activity, used to inflate and attach the mask and to load animations.
     */
    protected Activity activity;


    /**
     * View that the enter and exit animations run on; it is requested again on each show and
     * dismiss.
     */
    protected abstract View getAnimTarget();

    /**
     * Created on the first showMask and reused afterwards; it stays in the activity's content view
     * and is only hidden.
     */
    private View maskView;

    public BaseDialog(Activity activity) {
        super(activity);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setTouchable(true);
        // Focusable and outside-touchable, with a transparent background, so taps outside the
        // window can close it.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.home_filter_popupwindow_anim);
        this.activity = activity;
    }

    private void fadeOutMask() {
        if (maskView != null) {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(100);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hidden when the 100 ms fade-out ends; until then the faded mask still covers
                    // the screen.
                    maskView.setVisibility(View.GONE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            maskView.startAnimation(animation);
        }
    }

    private void showMask(int top) {
        // vTop's height is set only when the mask is first built, so later shows keep the first
        // anchor's offset.
        if (maskView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            maskView = layoutInflater.inflate(R.layout.layout_home_filter_pop_show_dark, null);
            // 遮罩顶部留出锚点下沿以上的区域
            View vTop = maskView.findViewById(R.id.v_top);
            ViewGroup.LayoutParams layoutParams = vTop.getLayoutParams();
            layoutParams.height = top;
            vTop.setLayoutParams(layoutParams);
            // 遮罩上的事件触发时关闭弹窗
            RxView.clicks(maskView).throttleFirst(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    dismiss();
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            activity.addContentView(maskView, params);

        }
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(100);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                maskView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Made visible before the 100 ms fade-in starts, so the animation has something to draw.
        maskView.setVisibility(View.VISIBLE);
        maskView.startAnimation(animation);
    }

    /**
     * Hook that runs after the exit animation ends, just before the window closes.
     */
    protected abstract void onDismissed();


    public void showWithAnimation(View anchor) {
        int[] location = new int[2];

        anchor.getLocationOnScreen(location);
        // top is the anchor's screen y plus its height; an anchor at y 200 with height 48 gives
        // 248.
        int top = location[1] + anchor.getHeight();
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.dialog_home_filter_popup_in);
        getAnimTarget().startAnimation(anim);
        showMask(top);
        // Calls PopupWindow's method directly, bypassing the deprecated override below.
        super.showAsDropDown(anchor);
    }

    /**
     * Shows the window plainly, with no mask or enter animation.
     */
    @Deprecated
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }


    @Override
    public void dismiss() {

        fadeOutMask();
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.dialog_home_filter_popup_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onDismissed();
                // BaseDialog.super skips this override; calling dismiss() here would restart the
                // exit animation instead of closing the window.
                BaseDialog.super.dismiss();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        getAnimTarget().startAnimation(anim);
    }


}
