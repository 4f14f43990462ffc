/*
 * Hides the option menu in the top right of the web title bar by dismissing its popup if it is
 * showing and setting the popup button to GONE. A TitleBarController must be among the constructor
 * args, or handle throws. The view changes run through runOnUiThread.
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
 * 说明：隐藏H5的右上角标题栏弹窗
 */
@Deprecated
public class HideOptionMenuOperation extends BaseJsOperation {

    public HideOptionMenuOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        final TitleBarController titleBarController = this.findArg(TitleBarController.class);
        if (titleBarController == null) {
            throw new com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException(ResourceUtils.getString2(R.string.not_support_use_by_i_webview_titlebar));
        }
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each getTitleBar() call is checked for null, and the popup is dismissed before
                // its button is hidden.
                if (titleBarController.getTitleBar() != null
                        && titleBarController.getTitleBar().getPopUpWindow() != null
                        && titleBarController.getTitleBar().getPopUpWindow().isShowing()) {
                    titleBarController.getTitleBar().getPopUpWindow().dismiss();
                }
                if (titleBarController.getTitleBar() != null)
                    titleBarController.getTitleBar().setPopUpBtnStatus(View.GONE);
            }
        });
    }
}
