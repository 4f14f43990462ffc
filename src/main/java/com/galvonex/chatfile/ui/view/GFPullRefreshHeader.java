/*
 * Pull-to-refresh header for TwinklingRefreshLayout that switches among three view groups: the
 * arrow animation with a pull hint, the looping refresh animation with its text, and the success
 * icon with its text. Each show method sets all six views' visibility, so only one group is
 * visible at a time. The layout calls onPullingDown and onPullReleasing while dragging, startAnim
 * when a refresh begins, and reset afterwards. The refresh helpers call showRefreshSuccess when
 * they finish. Every constructor inflates the same layout and starts in the pull hint.
 */
package com.galvonex.chatfile.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.lcodecore.tkrefreshlayout.OnAnimEndListener;

public class GFPullRefreshHeader extends LinearLayout implements IHeaderView {

    private LottieAnimationView arrowAnim;
    private LottieAnimationView refreshAnim;
    private TextView arrowHintText;
    private TextView refreshText;

    private TextView successText;
    private ImageView successIcon;

    public GFPullRefreshHeader(Context context) {
        super(context);
        initViews();
    }

    public GFPullRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GFPullRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    protected void initViews() {
        // Passing this as root attaches the inflated layout to the header, so the found views are
        // its children.
        View mainView = LayoutInflater.from(getContext()).inflate(R.layout.v9_layout_refresh_header, this);
        arrowAnim = mainView.findViewById(R.id.lt_pulldown_arrow);
        arrowHintText = mainView.findViewById(R.id.tv_pulldown_arrow);
        refreshText = mainView.findViewById(R.id.tv_pulldown_refresh);
        refreshAnim = mainView.findViewById(R.id.lt_pulldown_refresh);
        successIcon = mainView.findViewById(R.id.iv_refresh_success);
        successText = mainView.findViewById(R.id.tv_refresh_success);
        this.setGravity(Gravity.CENTER);

        showPullHint(getContext().getString(R.string.v9loading_text1));
    }

    @Override
    public void onFinish(OnAnimEndListener refreshLayout) {
        // Reports the end at once, so the layout does not wait on any exit animation from this
        // header.
        refreshLayout.onAnimEnd();
    }

    @Override
    public void startAnim(float fraction, float maxHeadHeight) {
        showRefreshingState(ResourceUtils.getString2(R.string.v9loading_text3));
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        int resId = R.string.v9loading_text1;
        // Example: fraction 0.6 shows text1, 1.3 shows text2, and exactly 1.0 returns and keeps
        // whatever hint is shown.
        if (fraction < 1) {
            resId = R.string.v9loading_text1;
        } else if (fraction > 1) {
            resId = R.string.v9loading_text2;
        } else {
            return;
        }
        showPullHint(ResourceUtils.getString2(resId));
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
        // The hint is reset only below the threshold; a release at or past 1 leaves the text as it
        // was.
        if (fraction < 1) {
            showPullHint(ResourceUtils.getString2(R.string.v9loading_text1));
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void reset() {
        showPullHint(ResourceUtils.getString2(R.string.v9loading_text1));
    }

    public void showRefreshingState(String text) {
        refreshAnim.setVisibility(VISIBLE);
        refreshText.setVisibility(VISIBLE);
        arrowAnim.setVisibility(GONE);
        arrowHintText.setVisibility(GONE);

        successIcon.setVisibility(GONE);
        successText.setVisibility(GONE);

        refreshText.setText(text);

        // The animation is loaded again on every refresh. loop(true) and playAnimation() are applied
        // after setAnimation.
        refreshAnim.setAnimation("top_data.json");
        refreshAnim.loop(true);
        refreshAnim.playAnimation();
    }

    public void showPullHint(String text) {
        // Cancelled before hiding so the loop started in showRefreshingState does not keep running
        // while hidden.
        refreshAnim.cancelAnimation();
        refreshAnim.setVisibility(GONE);
        refreshText.setVisibility(GONE);
        arrowAnim.setVisibility(VISIBLE);
        arrowHintText.setVisibility(VISIBLE);

        successIcon.setVisibility(GONE);
        successText.setVisibility(GONE);

        arrowHintText.setText(text);
    }

    public void showRefreshSuccess() {
        refreshAnim.cancelAnimation();
        refreshAnim.setVisibility(GONE);
        refreshText.setVisibility(GONE);
        arrowAnim.setVisibility(GONE);
        arrowHintText.setVisibility(GONE);

        successIcon.setVisibility(VISIBLE);
        successText.setVisibility(VISIBLE);
        refreshAnim.cancelAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels both animations when the header leaves the window, so neither keeps running
        // while detached.
        if (refreshAnim != null) {
            refreshAnim.cancelAnimation();
        }
        if (arrowAnim != null) {
            arrowAnim.cancelAnimation();
        }
    }
}
