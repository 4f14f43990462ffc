package com.galvonex.hpplay.listener;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

/**
 * Connection events of the cast player, delivered on the main thread by ListenerDispatcher.
 */
public interface OnConnectListener {

    /**
     * Why a connection attempt failed: a PIN that resolved to no receiver, or a refused connection.
     */
    enum Error {
        PIN,
        CONNECT
    }

    void onConnectStart();

    void onConnected(LelinkServiceInfo info);

    void onDisconnected(LelinkServiceInfo info);

    void onConnectError(Error error, String message);
}
