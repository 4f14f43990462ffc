/*
 * Captures the light-app id for operations that need it: handle asks findArg for an AppIdProvider
 * and stores its id, and subclasses read it through getAppId after calling super.handle.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.AppIdProvider;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

public abstract class BaseAppOperation extends BaseJsOperation {
    private String appId;

    public BaseAppOperation(Activity activity, Object... defaults) {
        super(activity, defaults);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse jsResponse) throws Exception {
        AppIdProvider idProvider = (AppIdProvider) findArg(AppIdProvider.class);
        if (idProvider != null) {
            this.appId = idProvider.getAppId();
        }
    }

    public String getAppId() {
        return this.appId;
    }
}
