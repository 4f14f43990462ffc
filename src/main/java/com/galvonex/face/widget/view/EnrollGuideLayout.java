/*
 * Drives the first screen of face enrollment: it shows a welcome animation and an enroll button,
 * then hides itself. The animation view is found among the inflated children. The hint text and
 * action button sit outside this layout and must be handed in through bindViews before showWelcome
 * or dismiss is called; otherwise those calls throw NullPointerException.
 */
package com.galvonex.face.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.galvonex.face.res.AppResources;

public class EnrollGuideLayout extends RelativeLayout {
    private TextView hintText;
    private LottieAnimationView animationView;
    private TextView actionButton;

    public EnrollGuideLayout(Context context) {
        super(context);
    }

    public EnrollGuideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnrollGuideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs onFinishInflate to have found the animation view. The animation is loaded by asset
     * path and then played.
     */
    public void showWelcome(){
        setVisibility(VISIBLE);
        animationView.setVisibility(VISIBLE);
        animationView.setAnimation("facerecognize/face_welcome.json");
        animationView.playAnimation();

        actionButton.setVisibility(VISIBLE);
        actionButton.setText(AppResources.string.face_btn_enroll_now);
    }

    /**
     * 将需要显示/隐藏的组件与当前View关联起来，方便动态显示/隐藏这些组件
     * @param actionButton
     * @param hintText
     */
    public void bindViews(TextView actionButton, TextView hintText) {
        this.actionButton = actionButton;
        this.hintText = hintText;
    }

    /**
     * Hides this layout but shows the bound hint and button again, and relabels the button for
     * capture registration so the next step can reuse it.
     */
    public void dismiss() {
        setVisibility(View.GONE);
        hintText.setVisibility(VISIBLE);
        actionButton.setVisibility(VISIBLE);
        actionButton.setText(AppResources.string.face_btn_capture_register);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child lookup happens here, after inflation, because the constructors run before any
        // children exist.
        animationView = (LottieAnimationView) findViewById(AppResources.id.lottieProgressView);
    }
}
