/*
 * Hides the web view's top title for a bridge request. handle looks for a TitleBarController among
 * the constructor args and throws when there is none. Otherwise it calls hideTopTitle on the UI
 * thread if a title bar exists, and it does not touch the response.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.TitleBarController;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

/**
 * 说明：隐藏标题栏
 */
public class HideWebViewTitleOperation extends BaseJsOperation {
    public HideWebViewTitleOperation(Activity activity, Object... args) {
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
                if (titleBarController.getTitleBar() != null)
                    titleBarController.getTitleBar().hideTopTitle();
            }
        });
    }
}
