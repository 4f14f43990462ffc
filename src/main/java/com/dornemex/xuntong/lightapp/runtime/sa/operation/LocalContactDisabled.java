/*
 * A stub for the local-contact bridge call: every request is marked pending and then failed
 * silently with the tip_local_contact_js_api_off message, so no contact data is returned.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

public class LocalContactDisabled extends BaseJsOperation {

    public LocalContactDisabled(Activity mActivity, Object... datas) {
        super(mActivity, datas);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        response.setPending(true);
        this.response.failSilently(ResourceUtils.getString(R.string.tip_local_contact_js_api_off));
    }
}
