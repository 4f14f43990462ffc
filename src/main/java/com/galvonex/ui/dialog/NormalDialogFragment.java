/*
 * Base dialog fragment that removes the title bar and sets the dialog window's width from the
 * screen size. It also provides helpers to inflate content and to lock a dialog against dismissal.
 */
package com.galvonex.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.KingdeeDialogFragment;

public class NormalDialogFragment extends KingdeeDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		if (window != null) {
			WindowManager windowManager = window.getWindowManager();
			WindowManager.LayoutParams attributes = window.getAttributes();
			Point point = new Point();
			windowManager.getDefaultDisplay().getSize(point);
			// Only the width is set. For example, a 1080x1920 portrait screen gives 907 px (84%),
			// and a 1920x1080 landscape screen gives 902 px (47%).
			attributes.width = getDialogWidth(point.x, point.y);
			window.setAttributes(attributes);
		}
		return dialog;
	}

	protected View inflateView(int customLayout) {
		// The layout is inflated with no parent, so layout_ attributes on its root are not
		// applied.
		return LayoutInflater.from(getActivity()).inflate(customLayout, null);
	}

	public static int getDialogWidth(int width, int height) {
		return (int) (width > height ? width * 0.47d : width * 0.84d);
	}

    public void lockDialog(Dialog dialog) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Consuming the back key stops it from reaching the dialog; every other key goes
                // on to normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false; // 默认返回 false
                }
            }
        });
    }
}
