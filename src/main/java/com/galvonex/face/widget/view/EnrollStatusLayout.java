/*
 * Shows the scanning, success and failure states of face enrollment inside one layout, and toggles
 * two controls that sit outside it. onFinishInflate collects the animation, status image, message
 * and reason views. bindViews supplies the outside hint text and action button. Both must have
 * happened before any show or dismiss call. Each show method sets the visibility of the animation,
 * status image, reason line and both outside controls itself, so the states can be switched in any
 * order without leftovers from the previous one.
 */
package com.galvonex.face.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.face.res.AppResources;

public class EnrollStatusLayout extends RelativeLayout {
    private TextView hintText;
    private ImageView statusImage;
    private LottieAnimationView animationView;
    private TextView actionButton;

    private TextView msgText;
    private TextView reasonText;

    public EnrollStatusLayout(Context context) {
        super(context);
    }

    public EnrollStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnrollStatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Hides the action button and the reason line. The animation keeps playing until a success or
     * failure call cancels it.
     */
    public void showScanning() {
        setVisibility(VISIBLE);
        animationView.setVisibility(VISIBLE);
        animationView.setAnimation("facerecognize/face_scanning.json");
        animationView.playAnimation();
        statusImage.setVisibility(GONE);
        msgText.setText(AppResources.string.face_enroll_wait_tip);
        reasonText.setVisibility(GONE);
        hintText.setVisibility(VISIBLE);
        actionButton.setVisibility(GONE);
    }

    /**
     * Cancels the animation as well as hiding it; hiding alone does not stop playback.
     */
    public void showSuccess() {
        setVisibility(VISIBLE);
        animationView.setVisibility(GONE);
        animationView.cancelAnimation();
        statusImage.setVisibility(VISIBLE);
        statusImage.setImageResource(AppResources.drawable.face_register_suc);
        msgText.setText(AppResources.string.face_enroll_suc_tip);
        reasonText.setVisibility(GONE);
        hintText.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);
    }

    /**
     * 将需要显示/隐藏的组件与当前View关联起来，方便动态显示/隐藏这些组件
     *
     * @param actionButton
     * @param hintText
     */
    public void bindViews(TextView actionButton, TextView hintText) {
        this.actionButton = actionButton;
        this.hintText = hintText;
    }

    public void dismiss() {
        setVisibility(View.GONE);
        hintText.setVisibility(VISIBLE);
        actionButton.setVisibility(VISIBLE);
        actionButton.setText(AppResources.string.face_btn_capture_register);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children can only be found after inflation, because the constructors run before they are
        // added.
        animationView = (LottieAnimationView) findViewById(AppResources.id.lottieProgressView);
        statusImage = (ImageView) findViewById(AppResources.id.statusIV);
        msgText = (TextView) findViewById(AppResources.id.msgTV);
        reasonText = (TextView) findViewById(AppResources.id.reasonTV);
    }

    /**
     * This is the only state that shows both the reason line and the action button, which is
     * relabeled for capturing again.
     */
    public void showFailure(int failCode) {
        setVisibility(VISIBLE);
        animationView.setVisibility(GONE);
        animationView.cancelAnimation();

        statusImage.setVisibility(VISIBLE);
        statusImage.setImageResource(AppResources.drawable.face_register_fail);
        msgText.setText(AppResources.string.face_enroll_failed_msg);
        reasonText.setVisibility(VISIBLE);
        // The mapped reason text fills the format string's argument. For example, failCode 1001004
        // puts reason_3's text into the fail-reason format.
        reasonText.setText(ResourceUtils.formatString(AppResources.string.face_enroll_fail_reason, new Object[]{getFailureReason(failCode)}));

        hintText.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(AppResources.string.face_btn_capture_again);
    }

    /**
     * Maps known codes to reason strings: 1001001 to reason_2, 1001004 to reason_3 and 1001002 to
     * reason_4. Any other code, including 0 or a negative value, falls back to reason_1.
     */
    public String getFailureReason(int failCode){
        int resId = AppResources.string.face_enroll_failed_reason_1;
        if (failCode == 1001001){
            resId = AppResources.string.face_enroll_failed_reason_2;
        }
        else if (failCode == 1001004){
            resId = AppResources.string.face_enroll_failed_reason_3;
        }
        else if (failCode == 1001002){
            resId = AppResources.string.face_enroll_failed_reason_4;
        }
        return ResourceUtils.getString(resId);
    }
}
