/*
 * Handles a bridge request to place a phone call: it reads the "phone" parameter, opens the dialer
 * with that number on the UI thread and then answers the page, or fails silently when the
 * parameters or the number are missing.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.commons.PhoneDialer;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONObject;

public class PhoneCallOperation extends BaseJsOperation{

    public PhoneCallOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response)throws Exception{
        // Marked pending first, so each of the three outcomes below replies later through respond
        // or failSilently.
        this.response.setPending(true);
        JSONObject params = request.getParams();
        if(params == null){
            this.response.failSilently(ResourceUtils.getString2(R.string.js_bridge_2));
            return;
        }
        final String phoneNumber = params.optString("phone");
        // optString yields "" when "phone" is absent, so a missing key takes the empty-number
        // branch.
        if(!StringUtils2.isEmpty(phoneNumber)){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PhoneDialer.dial(mActivity, phoneNumber);
                    // Replies with no data, and only after the dialer call has returned.
                    PhoneCallOperation.this.response.respond(null);
                }
            });
        }else{
            this.response.failSilently(ResourceUtils.getString2(R.string.phone_is_empty));
        }
    }
}
