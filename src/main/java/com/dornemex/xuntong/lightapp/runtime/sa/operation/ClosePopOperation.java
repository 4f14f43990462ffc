/*
 * Dismisses the title bar's popup window and hides its popup button. A TitleBarController must be
 * among the constructor args, and no result is sent.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.TitleBarController;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

/**
 * 关闭弹框
 */
public class ClosePopOperation extends BaseJsOperation {

    public ClosePopOperation(Activity mActivity, Object... args) {
        super(mActivity, args);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        // Without a TitleBarController, the request throws before anything runs on the UI thread.
        final TitleBarController titleBarController = (TitleBarController) findArg(TitleBarController.class);
        if (titleBarController == null) {
            throw new com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException(ResourceUtils.getString2(R.string.not_support_use_by_i_webview_titlebar));
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses only a popup that exists and is showing. The button is hidden whether
                // or not a popup was open.
                if (titleBarController.getTitleBar() != null && titleBarController.getTitleBar().getPopUpWindow() != null && titleBarController.getTitleBar().getPopUpWindow().isShowing()) {
                    //关闭弹框和关闭悬浮按钮
                    titleBarController.getTitleBar().getPopUpWindow().dismiss();
                }
                if (titleBarController.getTitleBar() != null) {
                    titleBarController.getTitleBar().setPopUpBtnStatus(View.GONE);
                }
            }
        });
    }
}
