/*
 * Thin wrappers over DialogUtils.showConfirmDialog that show an untitled dialog on the given
 * Activity, with button labels taken from string resources.
 */
package com.dornemex.eas.eclite.support.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

public class CommonDialogs {
	public static void showConfirmDialog(final Activity activity, String msg, final DialogInterface.OnClickListener confirmListener) {

		// A null or empty msg falls back to the request_no_network_1 string, and the cancel button
		// gets no listener.
		DialogUtils.showConfirmDialog(activity,
				null, //title
				StringUtils2.isEmpty(msg) ? ResourceUtils.getString(R.string.request_no_network_1) : msg,
				ResourceUtils.getString(R.string.btn_dialog_cancel),
				null,
				ResourceUtils.getString(R.string.btn_dialog_ok),
				new MyDialogBase.ButtonClickListener() {
					@Override
					public void onBtnClick(View btnView) {
						if (confirmListener != null) {
							// The listener receives a null DialogInterface and which 0, so it must
							// not rely on either argument.
							confirmListener.onClick(null, 0);
						}
					}
				});
	}

	public static void showMessageDialog(final Activity activity, String msg) {
		DialogUtils.showConfirmDialog(activity,
				null,
				msg,
				ResourceUtils.getString(R.string.btn_dialog_ok),
				null);
	}
}
