package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;

/**
 * The name some screens use for the app's one loading dialog ({@link LoadingDialogHelper}):
 * showing it here and dismissing it there acts on the same dialog.
 */
public final class ProgressDialogHolder {

    private static final ProgressDialogHolder INSTANCE = new ProgressDialogHolder();

    private ProgressDialogHolder() {
    }

    public static ProgressDialogHolder getInstance() {
        return INSTANCE;
    }

    public void show(Context context, String msg) {
        LoadingDialogHelper.getInstance().show(context, msg);
    }

    public void showDialog(Activity activity, String msg, boolean cancelable, boolean canceledOnTouchOutside) {
        LoadingDialogHelper.getInstance().show(activity, msg, cancelable, canceledOnTouchOutside);
    }

    public void dismiss() {
        LoadingDialogHelper.getInstance().dismiss();
    }

    public void dismissDialog() {
        dismiss();
    }

    public boolean isShowing() {
        return LoadingDialogHelper.getInstance().isShowing();
    }
}
