/*
 * A notice dialog for a timed-out operation. Its single button dismisses the dialog and reports
 * 100 to the listener, if one is set.
 */
package com.galvonex.face.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvonex.face.listener.DialogCallback;
import com.galvonex.facemodule.res.AppResources;

/**
 * desc   : 对话框
 */
public class FaceOpTimeoutDialog extends FaceDialogBase implements View.OnClickListener {

    private DialogCallback listener;

    public FaceOpTimeoutDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return AppResources.layout.dialog_op_timeout;
    }

    @Override
    public void initViews() {
        TextView tvTip = findViewById(AppResources.id.btn_know);

        tvTip.setOnClickListener(this);
    }

    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.id.btn_know) {
            dismiss();
            if (listener == null) {
                return;
            }
            listener.onCheckResult(100);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // Outside touches are ignored, but back still closes the dialog. That path sends no code
        // to the listener.
        setCanceledOnTouchOutside(false);
    }
}
