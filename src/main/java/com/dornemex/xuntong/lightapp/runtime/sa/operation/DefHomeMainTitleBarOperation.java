/*
 * Updates the host title bar from a JSON description sent by the page. Gson maps the params onto
 * DefHomeMainTitleBarWrapper, which gets the response field for its click handling. The wrapper is
 * then passed to the IWebViewTitleBar, and the request is acknowledged with a null answer.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.google.gson.Gson;
import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.jsparams.DefHomeMainTitleBarWrapper;
import com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.IWebViewTitleBar;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.WebNavigator;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONObject;

public class DefHomeMainTitleBarOperation extends BaseJsOperation {

    public DefHomeMainTitleBarOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        // Both host capabilities are checked before the request is marked pending, so a missing
        // one shows up as a thrown exception rather than a failed response.
        WebNavigator webViewOperation = findArg(WebNavigator.class);
        if (webViewOperation == null) {
            throw new IllegalArgumentException(mActivity.getString(R.string.not_support_use, "IWebViewOperation"));
        }
        IWebViewTitleBar titleBarOperation = findArg(IWebViewTitleBar.class);
        if (titleBarOperation == null) {
            throw new IllegalArgumentException(ResourceUtils.getString2(R.string.not_support_use_by_i_webview_titlebar));
        }
        JSONObject params = request.getParams();
        response.setPending(true);
        if (params == null) {
            response.failSilently(ResourceUtils.getString2(R.string.js_bridge_2));
            return;
        }
        Gson gson = new Gson();
        // Gson maps matching JSON keys onto the wrapper's fields and ignores keys the wrapper
        // lacks.
        DefHomeMainTitleBarWrapper wrapper = gson.fromJson(params.toString(),DefHomeMainTitleBarWrapper.class);
        // The response field, not the handle parameter, is armed and answered here.
        wrapper.armClickListener(this.response);
        titleBarOperation.updateTitleBar(wrapper);
        this.response.respond(null);
    }

}
