/*
 * Gives chat message views a ready-made click listener for messages that need a newer app: it
 * shows a confirm dialog and, on confirm, starts an update check. The listener reads the host's
 * activity only when it is clicked, so the host's activity must be set by that time.
 */
package com.galvonex.im.chat.adapter.action;

import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.update.UpdateChecker;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

public class LowVersionHelper {
    private ChatMsgClickHub host;
    public LowVersionClickListener clickListener = new LowVersionClickListener() {
        @Override
        public void onClick() {
            DialogUtils.showConfirmDialog(host.mActivity,
                    "",
                    host.mActivity.getString(R.string.tip_low_version),
                    ResourceUtils.getString2(R.string.cancel),
                    new MyDialogBase.ButtonClickListener() {
                        // Cancel has no action of its own; it only closes the dialog.
                        @Override
                        public void onBtnClick(View view) {

                        }
                    },
                    ResourceUtils.getString2(R.string.confirm),
                    new MyDialogBase.ButtonClickListener() {
                        @Override
                        public void onBtnClick(View view) {
                            // A fresh checker is built on each confirm and bound to the host's
                            // activity at that moment.
                            new UpdateChecker(host.mActivity).checkUpdate(false);
                        }
                    });
        }
    };

    public interface LowVersionClickListener {
        void onClick();
    }

    public LowVersionHelper(ChatMsgClickHub host) {
        this.host = host;
    }
}
