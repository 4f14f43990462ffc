package com.galvonex.hpplay.listener;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

/**
 * OnConnectListener that ignores every event; listeners override only those they need.
 */
public class ConnectListenerAdapter implements OnConnectListener {

    @Override
    public void onConnectStart() {
    }

    @Override
    public void onConnected(LelinkServiceInfo info) {
    }

    @Override
    public void onDisconnected(LelinkServiceInfo info) {
    }

    @Override
    public void onConnectError(OnConnectListener.Error error, String message) {
    }
}
