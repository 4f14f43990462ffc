/*
 * Launches a mini program through SharedUtil and reports its outcome asynchronously. handle
 * validates params, marks the response pending, starts the launch and, only if that call returns
 * true, registers a local broadcast receiver. The receiver waits for the
 * "com.galvonex.bridge.launchMiniprogram" action, unregisters itself on its first delivery and
 * turns the intent extras into either a result holding "extraData" or a silent failure. A launch
 * call that returns false ends the request at once with no listener left behind.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SharedUtil;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchMiniprogramOperation extends BaseJsOperation {
    /**
     * One receiver instance per operation, so registerListener and unregisterListener always pair
     * up on the same object through LocalBroadcastManager.
     */
    private BroadcastReceiver launchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters before anything else, so the first delivery ends listening even if the
            // intent turns out null; only one broadcast is ever consumed per request.
            unregisterListener();

            if (intent != null && "com.galvonex.bridge.launchMiniprogram".equals(intent.getAction())) {
                boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
                String errorMsg = intent.getStringExtra("errorMsg");
                String extraData = intent.getStringExtra("launchMiniProgramResult");

                Logger.i("LaunchMiniProgram", "isSuccess=" + isSuccess + ";errorMsg=" + errorMsg + ";extraData=" + extraData);

                // Example: isSuccess true with launchMiniProgramResult "abc" responds
                // {"extraData":"abc"}; if that extra is missing, put receives null, which removes
                // the key, and the page gets {}.
                if (isSuccess) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("extraData", extraData);
                        response.respond(result);
                    } catch (JSONException e) {
                        response.failSilently(e.getMessage());
                    }
                } else {
                    // errorMsg is null when the sender did not include it, and that null is passed
                    // through as the failure text.
                    response.failSilently(errorMsg);
                }
            }
        }
    };

    public LaunchMiniprogramOperation(Activity activity, Object... params) {
        super(activity, params);
    }

    private void registerListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galvonex.bridge.launchMiniprogram");
        LocalBroadcastManager.getInstance(mActivity)
                .registerReceiver(launchReceiver, filter);
    }

    private void unregisterListener() {
        LocalBroadcastManager.getInstance(mActivity)
                .unregisterReceiver(launchReceiver);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        JSONObject params = request.getParams();
        // Null params fail before the pending flag is set and before anything is launched.
        if (params == null) {
            response.failSilently(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }

        response.setPending(true);

        // miniprogramType defaults to 0 when absent; userName and path default to empty strings
        // through optString.
        int miniprogramType = params.optInt("miniprogramType", 0);
        String userName = params.optString("userName");
        String path = params.optString("path");

        SharedUtil u = new SharedUtil(mActivity);
        // A false return fails with the generic toast text and no receiver is registered, so no
        // broadcast is awaited.
        if (!u.launchMiniProgram(miniprogramType, userName, path)) {
            response.failSilently(ResourceUtils.getString(R.string.toast_56));
        } else {
            Logger.i("LaunchMiniProgram", "startListener userName=" + userName + ";path=" + path +
                ";miniprogramType=" + miniprogramType);
            // Registered only after the launch call has returned true, so the receiver exists only
            // while a launch is in flight.
            registerListener();
        }
    }
}
