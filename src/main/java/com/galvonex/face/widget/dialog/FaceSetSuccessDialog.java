/*
 * Confirms a successful face registration and can show the registration time, formatted with the
 * shared date format. The time must be set before the first show, because initViews reads it
 * during onCreate.
 */
package com.galvonex.face.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.util.DateFormats;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.galvonex.facemodule.res.AppResources;

import java.util.Date;

/**
 * desc   : 录入成功对话框
 */
public class FaceSetSuccessDialog extends FaceDialogBase implements View.OnClickListener {

    /**
     * Milliseconds passed to Date. Changing it after the dialog is created does not update the
     * text.
     */
    private long registerTime;
    private TextView timeTextView;

    public FaceSetSuccessDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return AppResources.layout.dialog_set_face_succ;
    }

    @Override
    public void initViews() {
        TextView tvTip = findViewById(AppResources.id.btn_know);
        timeTextView = findViewById(AppResources.id.tv_register_time);
        // A value of 0 or a negative value leaves the layout's default text in place.
        if (registerTime > 0) {
            timeTextView.setText(ResourceUtils.getFormattedString(AppResources.string.face_register_success_time,
                    new Object[]{DateUtil.formatDate(new Date(registerTime), DateFormats.DATE_FORMAT)}));
        }
        tvTip.setOnClickListener(this);
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.id.btn_know) {
            // No listener exists here; the button only closes the dialog.
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
}
