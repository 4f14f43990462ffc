/*
 * Finishes the host activity on the UI thread. It never touches the response.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

/**
 * 由应用调用关闭界面。
 */
public class CloseOperation extends BaseJsOperation {
    public CloseOperation(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.finish();
            }
        });
    }
}
