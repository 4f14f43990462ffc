/*
 * Turns two app-specific broadcasts into a connectivity callback. The "net_state" action reports
 * the current availability from NetworkStateReceiver, while the "connect.success" action always
 * reports true. Any other action is ignored. The callback is required and is called on the
 * receiver's thread.
 */
package com.galvonex.assistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;

public class NetworkBroadcast extends BroadcastReceiver {

    private StateCallback callback;

    public NetworkBroadcast(StateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (TextUtils.equals(intent.getAction(), "com.dornemex.xt.net_state")) {
            boolean state = NetworkStateReceiver.isNetworkAvailable();
            callback.onNetworkState(state);
        } else if (TextUtils.equals(intent.getAction(), "com.dornemex.network.connect.success")) {
            callback.onNetworkState(true);
        }

    }

    public interface StateCallback {
        void onNetworkState(boolean connected);
    }
}
