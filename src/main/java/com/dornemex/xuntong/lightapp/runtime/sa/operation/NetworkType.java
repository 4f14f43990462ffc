/*
 * Reports the device network type to the JS page as {"network_type": value}, taking the value from
 * CacheCleaner.getNetworkType with the application context; no parameters are read and the result
 * is sent within handle.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.eas.eclite.ui.utils.CacheCleaner;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONObject;

public class NetworkType extends BaseJsOperation {

    public NetworkType(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        response.setPending(true);
        response.setSuccess(true);
        JSONObject data = new JSONObject();
        data.put("network_type", CacheCleaner.getNetworkType(MelvenixApplication.getContext()));
        response.setData(data);
        response.sendResult();
    }
}
