/*
 * A loading dialog that picks one of three layouts by message length: empty, 1 to 6 characters, or
 * 7 and more. onCreate inflates the layout and shows the matching text. Each focus change starts
 * the looping "mid_data.json" Lottie animation in the matching view. refreshMessage switches the
 * layout and plays "loading_finish.json" once. The dialog listens to that animation and dismisses
 * itself when it ends or is cancelled.
 */
package com.melvenix.android.util;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.galvonex.ui.common.AppResources;

public class V9LoadingDialog extends Dialog implements Animator.AnimatorListener {

    /**
     * Kept to inflate the content view in onCreate.
     */
    private Context mContext;
    /**
     * Starts as "", so a dialog with no setMessage call uses the empty layout.
     */
    private String message = "";
    private LottieAnimationView lottieEmpty;
    private LottieAnimationView lottieShortText;
    private LottieAnimationView lottieLongText;

    private TextView textShort;
    private TextView textLong;
    private RelativeLayout layoutEmpty;
    private RelativeLayout layoutShort;
    private RelativeLayout layoutLong;

    public V9LoadingDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public V9LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    /**
     * Uses the layout fields set in onCreate, so the dialog must already have been created. "Done"
     * (4 characters) picks the short layout; an 8-character message picks the long one. The finish
     * animation does not loop, so its end fires onAnimationEnd and closes the dialog.
     */
    public void refreshMessage(String mess) {
        this.message = mess;
        if (TextUtils.isEmpty(message)) {
            layoutEmpty.setVisibility(View.VISIBLE);
            layoutShort.setVisibility(View.GONE);
            layoutLong.setVisibility(View.GONE);
        } else {
            if (message.length() <= 6) {//大于等于七个文字换行显示
                layoutEmpty.setVisibility(View.GONE);
                layoutShort.setVisibility(View.VISIBLE);
                layoutLong.setVisibility(View.GONE);
                textShort.setText(message);
            } else {
                layoutEmpty.setVisibility(View.GONE);
                layoutShort.setVisibility(View.GONE);
                layoutLong.setVisibility(View.VISIBLE);
                textLong.setText(message);
            }
        }
        if (TextUtils.isEmpty(message)) {
            lottieEmpty = findViewById(AppResources.ViewIds.loading_lottie_0);
            lottieEmpty.setAnimation("loading_finish.json");
            lottieEmpty.loop(false);
            lottieEmpty.setProgress(0);
            lottieEmpty.playAnimation();
            lottieEmpty.addAnimatorListener(this);
        } else {
            if (message.length() <= 6) {//大于等于七个文字换行显示
                lottieShortText = findViewById(AppResources.ViewIds.loading_lottie_0_to_6);
                lottieShortText.setAnimation("loading_finish.json");
                lottieShortText.loop(false);
                lottieShortText.playAnimation();
                lottieShortText.addAnimatorListener(this);
            } else {
                lottieLongText = findViewById(AppResources.ViewIds.loading_lottie);
                lottieLongText.setAnimation("loading_finish.json");
                lottieLongText.loop(false);
                lottieLongText.playAnimation();
                lottieLongText.addAnimatorListener(this);
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    /**
     * Both end and cancel close the dialog. This listener is added only in refreshMessage, so the
     * looping animation started on focus does not close it.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        dismiss();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        dismiss();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Views are looked up in the inflated view before setContentView. The layout choice uses
     * whatever message is set at creation time, so setMessage must come before show to take effect
     * here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(mContext).inflate(AppResources.LayoutIds.loading_v9, null);
        textShort = contentView.findViewById(AppResources.ViewIds.loading_text_0_to_6);
        textLong = contentView.findViewById(AppResources.ViewIds.loading_text_bt_7);
        layoutEmpty = contentView.findViewById(AppResources.ViewIds.load_text_0);
        layoutShort = contentView.findViewById(AppResources.ViewIds.load_text_0_to_6);
        layoutLong = contentView.findViewById(AppResources.ViewIds.load_text_bt_7);
        if (TextUtils.isEmpty(message)) {
            layoutEmpty.setVisibility(View.VISIBLE);
            layoutShort.setVisibility(View.GONE);
            layoutLong.setVisibility(View.GONE);
        } else {
            if (message.length() <= 6) {//大于等于七个文字换行显示
                layoutEmpty.setVisibility(View.GONE);
                layoutShort.setVisibility(View.VISIBLE);
                layoutLong.setVisibility(View.GONE);
                textShort.setText(message);
            } else {
                layoutEmpty.setVisibility(View.GONE);
                layoutShort.setVisibility(View.GONE);
                layoutLong.setVisibility(View.VISIBLE);
                textLong.setText(message);
            }
        }
        setContentView(contentView);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * hasFocus is not checked, so this runs on both gaining and losing focus and restarts the
     * looping animation from the start each time.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (TextUtils.isEmpty(message)) {
            lottieEmpty = findViewById(AppResources.ViewIds.loading_lottie_0);
            lottieEmpty.setAnimation("mid_data.json");
            lottieEmpty.loop(true);
            lottieEmpty.setProgress(0);
            lottieEmpty.playAnimation();
        } else {
            if (message.length() <= 6) {//大于等于七个文字换行显示
                lottieShortText = findViewById(AppResources.ViewIds.loading_lottie_0_to_6);
                lottieShortText.setAnimation("mid_data.json");
                lottieShortText.loop(true);
                lottieShortText.playAnimation();
            } else {
                lottieLongText = findViewById(AppResources.ViewIds.loading_lottie);
                lottieLongText.setAnimation("mid_data.json");
                lottieLongText.loop(true);
                lottieLongText.playAnimation();
            }
        }
    }

    /**
     * Only stores the text; the views change on the next onCreate, refreshMessage or focus change.
     */
    public void setMessage(String mess) {
        this.message = mess;
    }
}
