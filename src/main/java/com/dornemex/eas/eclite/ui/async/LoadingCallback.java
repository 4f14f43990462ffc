/*
 * Shows and hides a loading indicator so async work can switch it on and off without knowing how
 * it is drawn. DialogLoadingHandler creates its dialog on the first show and keeps it in a field,
 * which stops later calls from creating a second one. NO_OP does nothing, for callers that want no
 * indicator.
 */
package com.dornemex.eas.eclite.ui.async;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.V9LoadingDialog;
import com.galvonex.utils.dialog.DialogUtils;

/**
 * 接口回调加载等待框状态
 */

public interface LoadingCallback {
    void show();

    void dismiss();

    /**
     * NoOpLoadingCallback holds no state, so this one shared instance serves every caller.
     */
    LoadingCallback NO_OP = new NoOpLoadingCallback();

    /**
     * 加载等待.
     */

    class DialogLoadingHandler implements LoadingCallback {
        Activity activity;
        V9LoadingDialog dialog;

        public DialogLoadingHandler(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void dismiss() {
            if(dialog != null) {
                // Any exception thrown while dismissing is printed and swallowed, so a caller
                // finishing its work is not interrupted.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void show() {
            // dismiss does not clear the field, so each handler creates and shows its dialog at
            // most once. No dialog is created once the activity is gone.
            if(dialog != null || ActivityUtils.isActivityGone(activity)) {
                return;
            }
            dialog = DialogUtils.createLoadingDialog(activity, "");
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The back key closes the dialog. Returning false leaves the event unconsumed,
                    // so the dialog's default key handling still runs.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        //按返回键结束操作
                        dismiss();
                    }
                    return false; // 默认返回 false
                }
            });
            dialog.show();
        }
    }

    /**
     * 加载等待不显示.
     */

    class NoOpLoadingCallback implements LoadingCallback {

        @Override
        public void dismiss() {
        }

        @Override
        public void show() {
        }
    }
}
