/*
 * Footer for a pull-up refresh layout that shows a Lottie loading animation while more content
 * loads. All three constructors route to init, which inflates the layout and finds the animation
 * view. The refresh layout then drives that view through the IBottomView callbacks: release or
 * startAnim starts the animation, and finish or reset cancels it.
 */
package com.galvonex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.lcodecore.tkrefreshlayout.IBottomView;
import com.galvonex.common.res.AppResources;
import com.galvonex.log.Logger;

/**
 * 描述:底部加载的view
 *
 */
public class CommonLoadingBottomView extends LinearLayout implements IBottomView {
    private static final String TAG = "CommonLoadingBottomView";
    private LottieAnimationView loadingView;
    public CommonLoadingBottomView(Context context) {
        super(context);
        init(context, null);
    }

    public CommonLoadingBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CommonLoadingBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The layout must contain common_loading_lottie, because every callback below uses
        // loadingView without a null check.
        inflate(context, AppResources.layout.common_loading, this);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        loadingView = findViewById(AppResources.id.common_loading_lottie);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingUp(float dy, float hidden, float visible) {
        Logger.d(TAG, "onPullingUp: ");
    }

    @Override
    public void onPullReleasing(float dy, float hidden, float visible) {
        Logger.d(TAG, "onPullReleasing: ");
        // The isAnimating guard keeps repeated release events from restarting the animation from
        // its first frame.
        if (!loadingView.isAnimating()) {
            loadingView.playAnimation();
        }
    }

    @Override
    public void onFinish() {
        Logger.d(TAG, "onFinish: ");
        // Cancels only when the animation is running, so finish followed by reset does nothing
        // extra.
        if (loadingView.isAnimating()) {
            loadingView.cancelAnimation();
        }
    }

    @Override
    public void reset() {
        Logger.d(TAG, "reset: ");
        if (loadingView.isAnimating()) {
            loadingView.cancelAnimation();
        }
    }

    @Override
    public void startAnim(float dy, float bottomHeight) {
        Logger.d(TAG, "startAnim: ");
        if (!loadingView.isAnimating()) {
            loadingView.playAnimation();
        }
    }
}
