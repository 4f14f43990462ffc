/*
 * Sends a verification message to another user from a dialog with a text field and up to two
 * buttons, and reports button taps to the caller's listeners. showDialog stores the target user
 * id, phone and message type, shows the dialog and picks which buttons appear. The right button
 * stays disabled until the field has text; tapping it dismisses the dialog and sends the request,
 * and the right listener is called only if the request succeeds. The left button dismisses the
 * dialog and calls its listener without any request.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.SendVerifyMsgRequest;
import com.galvonex.utils.dialog.MyDialogBase;

public class ExtFriendApplyDialog extends MyDialogBase {

	protected TextView leftButton, rightButton; // 左/右btn
	protected View buttonDivider; // btn之间的分隔符
	protected EditText editText;

	/**
	 * Both receive the tapped button view, whose tag has been set to the field's text.
	 */
	protected ButtonClickListener leftListener = null, rightListener = null;

	private String toUserId;
	private String phone;
	private int msgType = 0;
	/**
	 * Used for toasts and the loading dialog; the loading call casts it to Activity, so it must be
	 * one whenever that dialog is shown.
	 */
	private Context context;

	public ExtFriendApplyDialog(Context ctx) {
		super(ctx);
		context = ctx;
	}

	private void sendApplyRequest(final View view, String msg, String id,
			String phoneNum, int msgType) {
		// Nothing is sent and no loading dialog appears if the message is empty or both id and
		// phone are empty; either id or phone is enough.
		if (StringUtils2.isEmpty(msg)
				|| (StringUtils2.isEmpty(id) && StringUtils2.isEmpty(phoneNum))) {
			return;
		}
		// An id ending with AppConfig.extSuffix is cut at the suffix's last occurrence, so id
		// followed by the suffix is sent as the bare id.
		if (!StringUtils2.isEmpty(id) && id.endsWith(AppConfig.extSuffix))
			id = id.substring(0, id.lastIndexOf(AppConfig.extSuffix));
		if (!ActivityUtils.isContextFinishing(context)) {
			LoadingDialogHelper.getInstance().showLoadingMessage(
					(Activity) context, "");
		}
		SendVerifyMsgRequest sendVerifyMsgRequest = new SendVerifyMsgRequest(
				new Response.ResponseCallback<Void>() {

					@Override
					protected void onFailure(NetworkException exception) {
						if (!ActivityUtils.isContextFinishing(context)) {
							ToastUtils2.showToast(context,
									exception.getErrorMessage());
						}
						// Loading is dismissed on both outcomes; on success it goes before the
						// toast.
						LoadingDialogHelper.getInstance().dismissLoading();
					}

					@Override
					protected void onSuccess(Void result) {
						LoadingDialogHelper.getInstance().dismissLoading();
						if (!ActivityUtils.isContextFinishing(context)) {
							ToastUtils2.showToast(
									context,
									ResourceUtils
											.getString2(R.string.dialog_extfriend_apply_success));
						}
						// The right listener hears of the tap only after the request succeeds; on
						// failure it is never called.
						if (rightListener != null) {
							rightListener.onBtnClick(view);
						}
					}

				});
		sendVerifyMsgRequest.setMsg(msg);
		sendVerifyMsgRequest.setPhone(phoneNum);
		sendVerifyMsgRequest.setUserId(id);
		sendVerifyMsgRequest.setMsgType(msgType);
		NetworkManager.getInstance().sendRequest(sendVerifyMsgRequest);
	}

	@Override
	public int getLayoutId() {
		return R.layout.dialog_extfriend_apply;
	}

	@Override
	public void initViews() {
		titleView = (TextView) findViewById(R.id.mydialog_title);
		editText = (EditText) findViewById(R.id.mydialog_edit);
		leftButton = (TextView) findViewById(R.id.mydialog_btn_left);
		buttonDivider = findViewById(R.id.mydialog_btn_diver);
		rightButton = (TextView) findViewById(R.id.mydialog_btn_right);

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The text is put on the view's tag before the listener runs, so the listener can
				// read it from the view it receives.
				v.setTag(editText.getText().toString());
				if (leftListener != null) {
					leftListener.onBtnClick(v);
				}
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				v.setTag(editText.getText().toString());
				// The request fields come from the last showDialog call; msgType stays 0 if none
				// set it.
				sendApplyRequest(v, editText.getText().toString(), toUserId,
						phone, msgType);
			}
		});
		// The watcher below keeps this in step with the field: any nonzero length, even only
		// spaces, enables it.
		rightButton.setEnabled(false); // 默认不可点击
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					rightButton.setEnabled(true);
				} else {
					rightButton.setEnabled(false);
				}
			}
		});
	}

	public void showDialog(String toUserId, String phone, int msgType,
			String left, ButtonClickListener leftL, String right,
			ButtonClickListener rightL) {
		// A failure in show() is logged and swallowed, and the button setup below still runs.
		try {
			this.toUserId = toUserId;
			this.phone = phone;
			this.msgType = msgType;
			show();
		} catch (Exception e) {
			Logger.i("MyDialog", "mydialog info error：" + e.getMessage());
		}
		if (TextUtils.isEmpty(left)) { // 只有右侧按钮
			setLeftVisibility(View.GONE);
			buttonDivider.setVisibility(View.GONE);
			setRightBackground(R.drawable.selector_mydialog_btn_single);
		} else {
			setLeftVisibility(View.VISIBLE);
			setLeftText(left);
		}
		// When both labels are empty, both buttons end up hidden.
		if (TextUtils.isEmpty(right)) { // 没有右侧按钮
			setRightVisibility(View.GONE);
		} else {
			setRightVisibility(View.VISIBLE);
			setRightText(right);
		}
		// Set after show(); they are read only when a button is tapped or the request succeeds.
		this.leftListener = leftL;
		this.rightListener = rightL;
	}

	/**
	 * These setters do nothing while the button views are null, that is before initViews has found
	 * them.
	 */
	public void setLeftText(String left) {
		if (leftButton != null) {
			leftButton.setText(left);
		}
	}

	public void setRightText(String right) {
		if (rightButton != null) {
			rightButton.setText(right);
		}
	}

	public void setLeftVisibility(int visibility) {
		if (leftButton != null) {
			leftButton.setVisibility(visibility);
		}
	}

	public void setRightVisibility(int visibility) {
		if (rightButton != null) {
			rightButton.setVisibility(visibility);
		}
	}

	public void setRightBackground(int btn_single) {
		if (rightButton != null) {
			rightButton.setBackgroundResource(btn_single);
		}
	}

}
