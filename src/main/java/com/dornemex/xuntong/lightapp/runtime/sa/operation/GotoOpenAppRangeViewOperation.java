/*
 * Opens the screen that manages an app's visible range for the app id and name in the request, and
 * answers success at once without waiting for that screen to close. Missing params are answered
 * with error code 1.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.newappcenter.ui.detail.AppModifyScopeActivity;

import org.json.JSONObject;

/**
 * 打开应用可见范围管理页面
 */
public class GotoOpenAppRangeViewOperation extends BaseJsOperation {
    private int type = 0;
    public GotoOpenAppRangeViewOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        // The response is marked pending first, so both the error path and the success path send
        // it with an explicit sendResult.
        response.setPending(true);

        final JSONObject params = request.getParams();
        if (params == null) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString2(R.string.js_bridge_2));
            response.setErrorCode(1);
            response.sendResult();
            return;
        }
        // type defaults to 0 when it is absent; a missing appId or appName becomes "" and is
        // passed on as it is.
        this.type=params.optInt("type",0);
        String appId=params.optString("appId");
        int  appType =params.optInt("appType");
        String appName=params.optString("appName");



        AppModifyScopeActivity.start(mActivity,appId,appName,true);
        response.setSuccess(true);
        response.sendResult();
    }
}
