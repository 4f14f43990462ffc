/*
 * Handles the page's "showPortalHeader" call. It finds a HeaderVisibilityCallback among the
 * operation's arguments and, on the UI thread, tells it to show the header, then answers with an
 * empty result. It mirrors HidePortalHeaderOperation except for the true flag.
 */
package com.galvonex.portal.js.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;

/**
 * 显示顶部工作台切换按钮
 */
public class ShowPortalHeaderOperation extends BaseJsOperation {

    public ShowPortalHeaderOperation(Activity context, Object... params) {
        super(context, params);
    }

    @Override
    public void handle(BridgeRequest request, final JsResponse response) throws Exception {
        // The response is completed later from the UI-thread runnable, so it is marked pending
        // first.
        response.setPending(true);
        final HeaderVisibilityCallback handler = (HeaderVisibilityCallback) findArg(HeaderVisibilityCallback.class);
        // With no handler supplied, the call fails with a "not supported" message naming this
        // operation.
        if (null == handler) {
            throw new IllegalArgumentException(ResourceUtils.formatString(R.string.not_support_use, new Object[]{"showPortalHeader"}));
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler.setHeaderVisible(true);
                // The reply goes out only after setHeaderVisible(true) has run.
                response.respond(null);
            }
        });
    }
}
