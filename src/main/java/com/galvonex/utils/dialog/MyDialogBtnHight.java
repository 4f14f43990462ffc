/*
 * Shows a dialog with an optional title, a scrollable message and one right button. initViews
 * binds the views and makes the button dismiss before calling the stored listener.
 * showWithRightButton shows the dialog first so those views exist, then fills or hides each part
 * and stores the listener, which is read at click time.
 */
package com.galvonex.utils.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.galvonex.app.context.AppResources;
import com.galvonex.log.Logger;

public class MyDialogBtnHight extends MyDialogBase {
	
	protected TextView rightButton;
	protected ButtonClickListener rightListener = null;

	public MyDialogBtnHight(Context context) {
		super(context);
	}

	@Override
	public int getLayoutId() {
		return AppResources.LayoutIds.mydialog_btn_hight;
	}

	@Override
	public void initViews() {
		titleView = (TextView) findViewById(AppResources.ViewIds.mydialog_title);
		contentView = (TextView) findViewById(AppResources.ViewIds.mydialog_content);
		// Lets the message scroll when it is longer than the view.
		contentView.setMovementMethod(new ScrollingMovementMethod());
		rightButton = (TextView) findViewById(AppResources.ViewIds.mydialog_btn_right);

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDialogBtnHight.this.dismiss();
				if (rightListener != null) {
					rightListener.onBtnClick(v);
				}
			}
		});
	}

	public void showWithRightButton(String title, String content,
			String rightText, ButtonClickListener rightListener) {
		// A failure in show is only logged; the parts are still filled.
		try {
			show();
		} catch (Exception e) {
			Logger.i("MyDialog", "mydialog info error：" + e.getMessage());
		}

		// A null or empty title, message or button text hides the matching view instead of showing
		// it blank.
		if (TextUtils.isEmpty(title)) {
			setTitleVisibility(View.GONE);
		} else {
			setTitleVisibility(View.VISIBLE);
			setTitle(title);
		}

		if (TextUtils.isEmpty(content)) {
			setContentVisibility(View.GONE);
		} else {
			setContentVisibility(View.VISIBLE);
			setContent(content);
		}

		if (TextUtils.isEmpty(rightText)) {
			setRightButtonVisibility(View.GONE);
		} else {
			setRightButtonVisibility(View.VISIBLE);
			setRightButtonText(rightText);
		}
		this.rightListener = rightListener;
	}

	public void setRightButtonText(String str) {
		if (rightButton != null)
			rightButton.setText(str);
	}

	public void setRightButtonVisibility(int visibility) {
		if (rightButton != null) {
			rightButton.setVisibility(visibility);
		}
	}
}
