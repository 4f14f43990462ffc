/*
 * Shows or hides the title bar through the TitleBarController that TypedJsOperation supplies,
 * chosen by getDataClass.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.TitleBarController;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

public class TitleBarShowOperation extends TypedJsOperation<TitleBarController> {
    public TitleBarShowOperation(Activity activity, Object... defaults) {
        super(activity, defaults);
    }

    @Override
    protected void handleData(BridgeRequest request, JsResponse jsResponse, TitleBarController delegate) {
        // Missing params and a missing isShow both hide the bar; only an isShow of true shows it.
        delegate.setTitleBarVisible(request.getParams() != null && request.getParams().optBoolean("isShow"));
    }

    @Override
    protected Class<TitleBarController> getDataClass() {
        // Names the delegate type that the base class looks for.
        return TitleBarController.class;
    }
}
