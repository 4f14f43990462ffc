/*
 * Shows face recognition progress and outcome in one overlay: a scanning animation while
 * recognizing, then a success or failure image with a matching message. onFinishInflate must have
 * found the animation, status image and message views before any show call. Unlike the enrollment
 * layouts, it controls no outside views, and dismiss only hides the layout itself.
 */
package com.galvonex.face.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.galvonex.face.res.AppResources;

public class RecognizeStatusLayout extends RelativeLayout {
    private ImageView statusImage;
    private LottieAnimationView animationView;
    private TextView msgText;

    public RecognizeStatusLayout(Context context) {
        super(context);
    }

    public RecognizeStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecognizeStatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses the same scanning animation asset as enrollment, and hides the status image so that
     * only the animation shows.
     */
    public void showRecognizing() {
        setVisibility(VISIBLE);
        animationView.setVisibility(VISIBLE);
        animationView.setAnimation("facerecognize/face_scanning.json");
        animationView.playAnimation();
        statusImage.setVisibility(GONE);
        msgText.setText(AppResources.string.face_recognizing);
    }

    public void showRecognizeSuccess() {
        setVisibility(VISIBLE);
        animationView.setVisibility(GONE);
        // Cancelling as well as hiding keeps the animation from running on while it is invisible.
        animationView.cancelAnimation();
        statusImage.setVisibility(VISIBLE);
        statusImage.setImageResource(AppResources.drawable.face_recog_suc);
        msgText.setText(AppResources.string.face_recognize_ok);
    }

    public void showRecognizeFailure() {
        setVisibility(VISIBLE);
        animationView.setVisibility(GONE);
        // Same reason as the success state: cancelling stops playback, which hiding alone would
        // leave going.
        animationView.cancelAnimation();
        statusImage.setVisibility(VISIBLE);
        statusImage.setImageResource(AppResources.drawable.face_recog_fail);
        msgText.setText(AppResources.string.face_recognize_failed);
    }

    public void dismiss() {
        // Nothing needs resetting here, because every show call sets the animation and image
        // visibility again.
        setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        animationView = (LottieAnimationView) findViewById(AppResources.id.lottieProgressView);
        statusImage = (ImageView) findViewById(AppResources.id.statusIV);
        msgText = (TextView) findViewById(AppResources.id.msgTV);
    }
}
