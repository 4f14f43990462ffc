/*
 * Sets the title bar text from the page's "title" parameter through a TitleBarController found via
 * findArg.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.TitleBarController;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONException;

public class SetTitleOperation extends BaseJsOperation {
    public SetTitleOperation(Activity activity, Object... defaults) {
        super(activity, defaults);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse jsResponse) throws Exception {
        final TitleBarController titleBar = (TitleBarController) findArg(TitleBarController.class);
        // Without a controller the call throws instead of answering.
        if (titleBar == null) {
            throw new IllegalArgumentException(ResourceUtils.getString(R.string.not_support_use_by_i_webview_titlebar));
        }
        // The title bar is changed on the UI thread; handle itself does not mark the response
        // pending or send an answer.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getString throws a JSONException when "title" is absent; it is caught and
                    // printed, and the title stays unchanged.
                    titleBar.setTopTitle(request.getParams().getString("title"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
