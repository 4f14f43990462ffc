/*
 * Shows a text-input dialog with an optional title, left and right buttons, and an image area with
 * a progress bar. Both buttons dismiss, then pass the edited text to the caller's listener as the
 * clicked view's tag. A text watcher enables the right button only for acceptable input. The show
 * methods call show first so the views exist, then fill them; the showKeyboard flag drives both
 * raising the keyboard on show and hiding it on dismiss.
 */
package com.galvonex.utils.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvonex.app.context.AppResources;
import com.galvonex.common.util.NetworkTipUtils;
import com.galvonex.log.Logger;

public class MyDialogBtnEdit extends MyDialogBase {
	
	protected TextView leftButton, rightButton;
	protected EditText editText;
	protected View divider;
	protected ButtonClickListener leftListener, rightListener;
	protected ImageView imageView;
	protected ProgressBar loadingBar;
	private View imageArea;
	/**
	 * Read by show and dismiss, so it must be set before show for the keyboard to come up.
	 */
	private boolean showKeyboard;
	private boolean needTextChange;
	/**
	 * Text the dialog opened with, compared by the watcher when needTextChange is on; it is never
	 * null.
	 */
	private String originalText = "";

	public MyDialogBtnEdit(Context context) {
		super(context);
	}

	public static void moveCursorToEnd(EditText edittext) {
		Editable text = edittext.getText();
		Selection.setSelection(text, text.length());
	}

	@Override
	public int getLayoutId() {
		return AppResources.LayoutIds.mydialog_btn_edit;
	}

	@Override
	public void initViews() {
		titleView = (TextView) findViewById(AppResources.ViewIds.mydialog_title);
		editText = (EditText) findViewById(AppResources.ViewIds.mydialog_edit);
		leftButton = (TextView) findViewById(AppResources.ViewIds.mydialog_btn_left);
		divider = findViewById(AppResources.ViewIds.mydialog_btn_diver);
		rightButton = (TextView) findViewById(AppResources.ViewIds.mydialog_btn_right);
		imageView = (ImageView) findViewById(AppResources.ViewIds.mydialog_iv);
		loadingBar = (ProgressBar) findViewById(AppResources.ViewIds.pb_loading);
		imageArea = findViewById(AppResources.ViewIds.mydialog_img_area);

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDialogBtnEdit.this.dismiss();
				// The tag is set after dismiss but before the listener runs, so the listener reads
				// the input with v.getTag(); it holds the text at click time, which may be empty.
				v.setTag(editText.getText().toString());
				if (leftListener != null) {
					leftListener.onBtnClick(v);
				}
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDialogBtnEdit.this.dismiss();
				v.setTag(editText.getText().toString());
				if (rightListener != null) {
					rightListener.onBtnClick(v);
				}
			}
		});

		// Starts disabled because the box starts empty; only the watcher enables it again.
		rightButton.setEnabled(false);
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
				// Example with originalText "abc" and needTextChange on: "" and "abc" disable the
				// button, while "abcd" enables it; with the flag off, any non-empty text enables
				// it. The setText in showInput also fires this, so pre-filled text can enable the
				// button at once.
				rightButton.setEnabled(s.length() > 0 && !(needTextChange && s.toString().equals(originalText)));
			}
		});
	}

	public void showInput(String title, String hint, String text, String leftText,
			ButtonClickListener leftListener, String rightText, ButtonClickListener rightListener,
			boolean isPassWord) {
		// show builds the views on its first call; a failure there is only logged and setup
		// carries on.
		try {
			show();
		} catch (Exception e) {
			Logger.i("MyDialog", "mydialog info error：" + e.getMessage());
		}
		if (TextUtils.isEmpty(title)) {
			setTitleVisibility(View.GONE);
		} else {
			setTitleVisibility(View.VISIBLE);
			setTitle(title);
		}
		// Hint and text are written only when non-empty, so a value from an earlier call stays in
		// place.
		if (!TextUtils.isEmpty(hint)) {
			editText.setHint(hint);
		}
		if (!TextUtils.isEmpty(text)) {
			editText.setText(text);
			moveCursorToEnd(editText);
		}
		if (isPassWord) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// With no left text, the divider is hidden too and the right button takes the
		// single-button background.
		if (TextUtils.isEmpty(leftText)) {
			setLeftButtonVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			setRightButtonBackground(AppResources.DrawableRes.selector_mydialog_btn_single);
		} else {
			setLeftButtonVisibility(View.VISIBLE);
			setLeftButtonText(leftText);
		}
		if (TextUtils.isEmpty(rightText)) {
			setRightButtonVisibility(View.GONE);
		} else {
			setRightButtonVisibility(View.VISIBLE);
			setRightButtonText(rightText);
		}
		this.leftListener = leftListener;
		this.rightListener = rightListener;

	}

	public void showInputWithImageArea(String title, String hint, String text, String leftText,
			ButtonClickListener leftListener, String rightText, ButtonClickListener rightListener,
			boolean isPassWord, boolean showImg) {
		showInput(title, hint, text, leftText, leftListener, rightText, rightListener, isPassWord);
		if (showImg) {
			imageArea.setVisibility(View.VISIBLE);
			// Input is limited to at most 4 characters while the image area shows.
			InputFilter[] filters = { new InputFilter.LengthFilter(4)};
			editText.setFilters(filters);
		}
	}

	/**
	 * When set, confirm stays disabled until the text differs from the text the dialog opened
	 * with (e.g. for a rename). Set before setEditContent.
	 */
	public void setNeedTextChange(boolean needTextChange) {
		this.needTextChange = needTextChange;
	}

	/**
	 * Shows the input dialog with text filled in; editable false shows the text read-only.
	 */
	public void setEditContent(String title, String hint, String text, String leftText,
			ButtonClickListener leftListener, String rightText, ButtonClickListener rightListener, boolean editable) {
		// Stored before showInput because its setText fires the watcher, which compares against
		// this value; null is kept as an empty string.
		originalText = text == null ? "" : text;
		showInput(title, hint, text, leftText, leftListener, rightText, rightListener, false);
		// Applied after showInput so the text is already filled in; false leaves it visible but
		// not editable.
		editText.setEnabled(editable);
	}

	public ImageView getCaptchaImageView() {
		return imageView;
	}

	public ProgressBar getLoadingView() {
		return loadingBar;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public ProgressBar getLoadingBar() {
		return loadingBar;
	}

	@Override
	public void dismiss() {
		View view = getCurrentFocus();
		// The keyboard is closed only when the focused view is a TextView, which an EditText is.
		// This runs before super.dismiss, while the view still belongs to the window.
		if (showKeyboard && view instanceof TextView) {
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		super.dismiss();
	}

	public void setLeftButtonText(String str) {
		if (leftButton != null)
			leftButton.setText(str);
	}

	public void setRightButtonText(String str) {
		if (rightButton != null)
			rightButton.setText(str);
	}

	public void setLeftButtonVisibility(int visibility) {
		if (leftButton != null) {
			leftButton.setVisibility(visibility);
		}
	}

	public void setRightButtonVisibility(int visibility) {
		if (rightButton != null) {
			rightButton.setVisibility(visibility);
		}
	}

	public void setRightButtonBackground(int resid) {
		if (rightButton != null) {
			rightButton.setBackgroundResource(resid);
		}
	}

	public void setShowKeyboard(boolean showKeyboard) {
		this.showKeyboard = showKeyboard;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void show() {
		super.show();
		// focus the edit box and bring up the soft keyboard when requested
		if(editText != null) {
			if (showKeyboard) {
				editText.requestFocus();
				// Deferred with post so the request runs after the current show pass, once the box
				// has focus.
				editText.post(new Runnable() {
					@Override
					public void run() {
						NetworkTipUtils.showSoftInput(editText);
					}
				});
			}
		}
	}
}
