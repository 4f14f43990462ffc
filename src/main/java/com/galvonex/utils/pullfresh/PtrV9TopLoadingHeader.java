/*
 * Header view for pull-to-refresh that switches among three exclusive looks: a pull hint (arrow
 * animation plus text), a refreshing look (looping Lottie animation plus text), and success (image
 * plus text). The frame layout's callbacks drive the switches. Construction and reset show the
 * hint, crossing the refresh offset while dragging swaps the hint text, refresh begin shows the
 * refreshing look, and completion shows success. Each show method sets the visibility of all six
 * child views, so the state that ran last fully decides what is visible.
 */
package com.galvonex.utils.pullfresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.galvonex.resources.common.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class PtrV9TopLoadingHeader extends FrameLayout implements PtrUIHandler {
    private TextView refreshText; //下拉刷新
    private TextView arrowText ;  //下拉箭头
    private ImageView successImage = null;
    private TextView successText = null;
    private LottieAnimationView refreshAnimation = null; //刷新动画
    private LottieAnimationView arrowAnimation = null;   //下拉动画

    public PtrV9TopLoadingHeader(Context context) {
        super(context);
        initViews();
    }

    public PtrV9TopLoadingHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PtrV9TopLoadingHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * The text changes only when two consecutive positions straddle the refresh offset, so
     * repeated moves on one side do not rebind it. With an offset of 100, moving from 110 to 90
     * picks text1, and moving from 90 to 110 picks text2.
     */
    @Override
    public void onUIPositionChange(PtrFrameLayout ptrFrameLayout, boolean isUnderTouch, byte status, PtrIndicator r) {
        final int OFFSET_TO_REFRESH = ptrFrameLayout.getOffsetToRefresh();
        final int currentPos = r.getCurrentPosY();
        final int lastPos = r.getLastPosY();

        if (currentPos < OFFSET_TO_REFRESH && lastPos >= OFFSET_TO_REFRESH) {
            // Text is swapped only while the finger is down and the status byte equals 2;
            // otherwise the current text stays.
            if (isUnderTouch && status == 2) {
                String text = getContext().getString(R.string.v9loading_text1);
                showPullHint(text);
            }
        } else if (currentPos > OFFSET_TO_REFRESH && lastPos <= OFFSET_TO_REFRESH) {
            if (isUnderTouch && status == 2) {
                String text = getContext().getString(R.string.v9loading_text2);
                showPullHint(text);
            }
        }
    }

    @Override
    public void onUIReset(PtrFrameLayout ptrFrameLayout) {
        String text = getContext().getString(R.string.v9loading_text1);
        showPullHint(text);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout ptrFrameLayout) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        String text = getContext().getString(R.string.v9loading_text3);
        showRefreshing(text);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout ptrFrameLayout) {
        showSuccess();
    }

    protected void initViews(){
        // Inflating with this view as the root attaches the layout directly, so the lookups below
        // search this header's own children.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.v9_layout_refresh_header, this);
        arrowAnimation = header.findViewById(R.id.lt_pulldown_arrow);
        arrowText = header.findViewById(R.id.tv_pulldown_arrow);
        refreshText = header.findViewById(R.id.tv_pulldown_refresh);
        refreshAnimation = header.findViewById(R.id.lt_pulldown_refresh);
        successImage = header.findViewById(R.id.iv_refresh_success);
        successText = header.findViewById(R.id.tv_refresh_success);
        // Ending on the pull hint means a new header shows text1 before any callback arrives.
        String text = getContext().getString(R.string.v9loading_text1);
        showPullHint(text);
    }

    public void showPullHint(String text) {
        // Cancelling first stops the loop that showRefreshing started, before its view is hidden.
        refreshAnimation.cancelAnimation();
        refreshAnimation.setVisibility(View.GONE);
        refreshText.setVisibility(View.GONE);

        arrowAnimation.setVisibility(View.VISIBLE);
        arrowText.setVisibility(View.VISIBLE);
        successImage.setVisibility(View.GONE);
        successText.setVisibility(View.GONE);
        arrowText.setText(text);
    }

    public void showRefreshing(String text) {
        refreshAnimation.setVisibility(View.VISIBLE);
        refreshText.setVisibility(View.VISIBLE);

        arrowAnimation.setVisibility(View.GONE);
        arrowText.setVisibility(View.GONE);
        successImage.setVisibility(View.GONE);
        successText.setVisibility(View.GONE);

        refreshText.setText(text);
        // The asset is set again on each refresh, and it loops until showPullHint or showSuccess
        // cancels it.
        refreshAnimation.setAnimation("top_data.json");
        refreshAnimation.loop(true);
        refreshAnimation.playAnimation();
    }

    public void showSuccess() {
        refreshAnimation.cancelAnimation();
        refreshAnimation.setVisibility(View.GONE);
        refreshText.setVisibility(View.GONE);

        arrowAnimation.setVisibility(View.GONE);
        arrowText.setVisibility(View.GONE);
        successImage.setVisibility(View.VISIBLE);
        successText.setVisibility(View.VISIBLE);

        refreshAnimation.cancelAnimation();
    }
}
