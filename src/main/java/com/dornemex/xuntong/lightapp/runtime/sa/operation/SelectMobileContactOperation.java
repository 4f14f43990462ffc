/*
 * Answers a JS request to pick a phone contact by failing it at once with the
 * tip_local_contact_js_api_off string, without opening any screen; onActivityResult does nothing
 * and returns false.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

/**
 * 选择手机联系人操作封装。
 */
public class SelectMobileContactOperation extends BaseJsOperation implements ActivityResultListener {

    public SelectMobileContactOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(final BridgeRequest bridgeRequest, final JsResponse jsResponse) throws Exception {
        // Marks the call pending and then fails it immediately, so no picker result is ever
        // awaited.
        jsResponse.setPending(true);
        response.failSilently(ResourceUtils.getString(R.string.tip_local_contact_js_api_off));
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

}
