/*
 * Confirmation dialog with scrollable content text, a cancel button, a confirm button and a ring
 * toggle. Confirm reports the toggle's selected state to a ConfirmCallback. initViews binds every
 * view and listener, so the view fields stay null until it has run.
 */
package com.galvonex.meeting.common.dialog;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvonex.meeting.common.R;
import com.galvonex.utils.dialog.MyDialogBase;

public class MeetingConfirmDialog extends MyDialogBase {

    private ConfirmCallback confirmListener;
    private ImageView ringToggle;

    public MeetingConfirmDialog(Context context, ConfirmCallback confirmListener) {
        super(context);
        this.confirmListener = confirmListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mydialog_meeting_large;
    }

    protected TextView leftButton;
    protected TextView rightButton;

    @Override
    public void initViews() {
        contentView = (TextView) findViewById(R.id.mydialog_metting_large_content);
        // Lets content taller than the view be scrolled by touch.
        contentView.setMovementMethod(new ScrollingMovementMethod());

        leftButton = (TextView) findViewById(R.id.mydialog_metting_large_btn_left);
        rightButton = (TextView) findViewById(R.id.mydialog_metting_large_btn_right);
        ringToggle = findViewById(R.id.mydialog_metting_large_iv_ring);

        ((LinearLayout) findViewById(R.id.mydialog_metting_large_ll_ring)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ringToggle.setSelected(!ringToggle.isSelected());
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs. The callback gets true when the ring
                // icon is selected at the moment of the tap, while the left button only dismisses
                // and never calls it.
                dismiss();
                confirmListener.onConfirm(ringToggle.isSelected());
            }
        });
    }

    public interface ConfirmCallback {
        void onConfirm(boolean isAlarm);
    }
}
