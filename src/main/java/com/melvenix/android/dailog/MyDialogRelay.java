/*
 * Confirmation dialog with a title, up to four photo slots, confirm and warning text, a progress
 * bar and two buttons. initViews binds the views, hides every photo slot and wires both buttons.
 * Callers set the protected listeners and dismissOnRightClick to control what each click does.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.galvonex.utils.dialog.MyDialogBase;

public class MyDialogRelay extends MyDialogBase
{

    protected TextView leftButton;
    protected TextView rightButton;
    protected ButtonClickListener leftListener = null;
    protected ButtonClickListener rightListener = null;
    protected View buttonDivider;
    protected ProgressBar progressBar;
    protected boolean dismissOnRightClick = true;
    TextView confirmContentView;
    private TextView warnContentView;
    /**
     * Photo slot ids in display order. initViews builds photoViews with the same length, so index
     * i in both refers to the same slot.
     */
    final int[] photoIds = new int[]{
            R.id.message_item_iv_photo1,
            R.id.message_item_iv_photo2,
            R.id.message_item_iv_photo3,
            R.id.message_item_iv_photo4
    };
    ImageView[] photoViews;

    public MyDialogRelay(Context context)
    {
        super(context);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.mydialog_relay;
    }

    @Override
    public void initViews()
    {
        // Assigns the inherited titleView field.
        titleView = (TextView) findViewById(R.id.mydialog_title);
        photoViews = new ImageView[photoIds.length];
        // Every slot starts hidden, so a caller must show each slot it fills.
        for (int i = 0; i < photoIds.length; ++i) {
            photoViews[i] = (ImageView) findViewById(photoIds[i]);
            photoViews[i].setVisibility(View.GONE);
        }

        confirmContentView = (TextView) findViewById(R.id.confirm_content );
        leftButton = (TextView) findViewById(R.id.mydialog_btn_left);
        buttonDivider = findViewById(R.id.mydialog_btn_diver);
        rightButton = (TextView) findViewById(R.id.mydialog_btn_right);
        progressBar = (ProgressBar) findViewById(R.id.mydialog_progressBar);
        warnContentView = (TextView) findViewById(R.id.warn_content);

        // The left button always dismisses first, then calls its listener if one is set.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (leftListener != null) {
                    leftListener.onBtnClick(v);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only while dismissOnRightClick is true, so a caller can keep the
                // dialog open. The listener runs either way.
                if (dismissOnRightClick)
                    dismiss();
                if (rightListener != null) {
                    rightListener.onBtnClick(v);
                }
            }
        });
    }
}
