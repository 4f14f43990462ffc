/*
 * Handles the page's "projection" request by marking the response successful at once and then
 * opening the cast screen through CastManager on the UI thread, so the reply never waits for, or
 * reports, the outcome of opening it.
 */
package com.galvonex.cast.js;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;
import com.galvonex.cast.CastManager;

public class ProjectionOperation extends BaseJsOperation {

    public ProjectionOperation(Activity activity, Object... extraParams) {
        super(activity, extraParams);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {

        response.setSuccess(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CastManager.getInstance().openCast(mActivity);
            }
        });
    }
}
