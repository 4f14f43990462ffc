/*
 * Asks the user to confirm uploading a face image and previews that image in a round view. Cancel
 * reports 104 and commit reports 103, each after the dialog is dismissed. The image URL must be
 * set before the first show, because initViews reads it.
 */
package com.galvonex.face.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.galvonex.common.ui.widget.RoundImageView;
import com.galvonex.face.listener.DialogCallback;
import com.galvonex.facemodule.res.AppResources;

/**
 * desc   : 对话框
 */
public class FaceUploadAlertDialog extends FaceDialogBase implements DialogInterface.OnDismissListener, View.OnClickListener {

    private DialogCallback listener;
    /**
     * Read once in initViews, so setting it after creation has no visible effect.
     */
    private String imageUrl;

    public FaceUploadAlertDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return AppResources.layout.dialog_face_upload_alert;
    }

    @Override
    public void initViews() {
        TextView tvCancel = findViewById(AppResources.id.btn_cancel);
        TextView tvOk = findViewById(AppResources.id.btn_commit);

        RoundImageView updateFaceIV = findViewById(AppResources.id.updateFaceIV);
        // An empty URL leaves the layout's own image in the view.
        if(!TextUtils.isEmpty(imageUrl)){
            // The image is drawn as a circle, with the people drawable as the placeholder.
            ImageLoaderUtils.displayCircleFileImage(getContext(),imageUrl,updateFaceIV, AppResources.drawable.common_img_people,false);
        }

        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.id.btn_cancel) {
            dismiss();
            if (listener == null) {
                return;
            }
            listener.onCheckResult(104);
        } else if (id == AppResources.id.btn_commit) {
            dismiss();
            if (listener == null) {
                return;
            }
            listener.onCheckResult(103);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // Outside touches do not dismiss the dialog, so the user must choose a button or press
        // back. Pressing back reports no code.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
