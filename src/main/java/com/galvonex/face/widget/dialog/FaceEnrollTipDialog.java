/*
 * A two-button prompt shown before enrollment, which plays a Lottie animation. Either button
 * dismisses the dialog first and then reports a code to the DialogCallback: the left button
 * reports 102 and the right button reports 101.
 */
package com.galvonex.face.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.galvonex.face.listener.DialogCallback;
import com.galvonex.facemodule.res.AppResources;

public class FaceEnrollTipDialog extends FaceDialogBase implements View.OnClickListener {

    /**
     * Optional; when it is null, the buttons only dismiss.
     */
    private DialogCallback listener;

    public FaceEnrollTipDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return AppResources.layout.dialog_tip_face_enroll;
    }

    @Override
    public void initViews() {
        TextView tvTip = findViewById(AppResources.id.btn_right);
        TextView tvTip2 = findViewById(AppResources.id.btn_left);
        LottieAnimationView lottieView = findViewById(AppResources.id.lottieView);
        // The animation is loaded from the app's assets folder by relative path.
        lottieView.setAnimation("facerecognize/face_welcome.json");
        lottieView.playAnimation();
        tvTip2.setOnClickListener(this);
        tvTip.setOnClickListener(this);
    }

    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Closing by back press or outside touch reports nothing, so the listener hears only
        // explicit button choices.
        int id = v.getId();
        if (id == AppResources.id.btn_left) {
            dismiss();
            if (listener == null) {
                return;
            }
            listener.onCheckResult(102);
        } else if (id == AppResources.id.btn_right) {
            dismiss();
            if (listener == null) {
                return;
            }
            listener.onCheckResult(101);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
}
