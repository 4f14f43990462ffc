/*
 * Finishes the host activity on the UI thread unless it is a HomeMenuStateListener, in which case
 * nothing happens. No result is sent.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.melvenix.android.ui.homemain.HomeMenuStateListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

/**
 * 关闭当前视图
 */
public class CloseWebViewOperation extends BaseJsOperation {

    public CloseWebViewOperation(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity instanceof HomeMenuStateListener) {
                    //主页中不关闭
                } else {
                    mActivity.finish();
                }
            }
        });
    }
}
