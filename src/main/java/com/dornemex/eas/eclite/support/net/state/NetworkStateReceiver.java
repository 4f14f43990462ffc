/*
 * Logs network state on connectivity broadcasts and turns the custom connect-success broadcast
 * into a "com.dornemex.xt.net_state" broadcast for other listeners.
 */
package com.dornemex.eas.eclite.support.net.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.log.Logger;

public class NetworkStateReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkStateReceiver";

    @Override
    public void onReceive(Context arg0, Intent arg1) {
        // Intents without an action are ignored, and actions are compared case-insensitively.
        if (arg1 != null && arg1.getAction() != null) {
            String action = arg1.getAction();
            // Both actions are logged. Only the custom connect-success action is rebroadcast as
            // "com.dornemex.xt.net_state"; the system connectivity change only logs.
            if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION) || action.equalsIgnoreCase("com.dornemex.network.connect.success")) {
                Logger.i(TAG, "[" + action + "]网络状态改变.");
                // Availability is queried at receive time, not read from the intent.
                Logger.i(TAG, ResourceUtils.NetworkUtils.isNetworkAvailable() ? "网络连接成功." : "没有网络连接.");
                if (action.equalsIgnoreCase("com.dornemex.network.connect.success")) {
                    arg0.sendBroadcast(new Intent("com.dornemex.xt.net_state"));
                }
            }
        }
    }

    /**
     * 是否有网络
     */
    public static Boolean isNetworkAvailable() {
        // Returns, as a boxed Boolean, the same availability check used in onReceive.
        return ResourceUtils.NetworkUtils.isNetworkAvailable();
    }
}
