/*
 * Calls the host's PageFinishListener on the UI thread when the page asks; the response is not
 * marked pending and nothing is written to it.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.PageFinishListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

public class DisableUseWideViewPortOperation extends BaseJsOperation {

    public DisableUseWideViewPortOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        final PageFinishListener pageFinishListener = findArg(PageFinishListener.class);
        if (pageFinishListener == null) {
            // This is java.lang.IllegalArgumentException, since the bridge's own class of that
            // name is not imported here.
            throw new IllegalArgumentException(ResourceUtils.getString2(R.string.not_support_use_by_i_webview_titlebar));
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pageFinishListener.onPageFinished();
            }
        });

    }
}
