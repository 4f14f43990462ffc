/*
 * Base for AlertDialogs that can be cancelled by back or by a touch outside and that, once
 * created, slide in with the bottom animation, sit at the bottom and span the display's width.
 */
package com.melvenix.android.dailog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.galvonex.app.res.AppResources;

/**
 * 从底部弹出、宽度与屏幕一致的对话框基类
 */
public class KdBaseDialog extends AlertDialog {

	protected Context mContext;
	/**
	 * Set only in onCreate, so it stays null until the dialog is first shown.
	 */
	protected Window window;

	public KdBaseDialog(Context context) {
		super(context);
		this.mContext = context;
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
	}

	public KdBaseDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		window = getWindow();
		window.setWindowAnimations(AppResources.StyleIds.dialog_bottom);
		window.setGravity(Gravity.BOTTOM);
		WindowManager windowManager = window.getWindowManager();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Width is the default display's width in pixels.
		lp.width = windowManager.getDefaultDisplay().getWidth();
		window.setAttributes(lp);
	}

}
