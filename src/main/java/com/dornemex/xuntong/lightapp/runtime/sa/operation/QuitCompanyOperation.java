/*
 * Registers a bridge operation whose handler does nothing: it neither marks the response pending
 * nor sends a result.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

public class QuitCompanyOperation extends BaseJsOperation {

    public QuitCompanyOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
    }
}
