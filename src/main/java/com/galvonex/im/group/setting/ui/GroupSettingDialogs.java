/*
 * Thin wrapper that shows toasts and the shared loading dialog for the settings activity.
 */
package com.galvonex.im.group.setting.ui;

import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils2;

public class GroupSettingDialogs {
    private GroupSettingActivity activity;

    public GroupSettingDialogs(GroupSettingActivity activity) {
        this.activity = activity;
    }

    public void dismissLoading() {
        if (this.activity != null) {
            // Dismisses through the shared singleton, so whatever loading dialog it holds is
            // closed, not only one opened here.
            LoadingDialogHelper.getInstance().dismissLoading();
        }
    }

    public void showToast(String msg) {
        ToastUtils2.showToast(this.activity, msg);
    }

    public void showLoading(String msg) {
        // Skips showing when the activity is closing, so no dialog is attached to a finishing
        // window.
        if (this.activity != null && !this.activity.isFinishing()) {
            LoadingDialogHelper.getInstance().showLoading(this.activity, msg, false, false);
        }
    }
}
