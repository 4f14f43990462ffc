/*
 * Base for bridge operations that only run inside a mini-app container. handle pulls a
 * MiniAppContext from the constructor arguments and caches it and its app id, so subclasses must
 * call super.handle before reading either field.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;

import org.json.JSONException;

public abstract class BaseMiniAppOperation extends BaseJsOperation {
    protected MiniAppContext miniAppContext;
    protected String appId;


    public BaseMiniAppOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws JSONException {
        miniAppContext = (MiniAppContext) findArg(MiniAppContext.class);
        // Without a context the call throws instead of returning, so code after super.handle never
        // sees a null miniAppContext.
        if (miniAppContext == null) {
            throw new IllegalArgumentException("此 API 只能在小程序容器内调用");
        } else {
            this.appId = miniAppContext.getAppId();
        }


    }
}
