package com.galvonex.imsdk;

import android.os.RemoteException;

/**
 * Connection progress of the IM link as the engine reports it to the app: connecting, retries,
 * connected, disconnected, and timeouts (which -1000 is an upstream timeout; source tells an
 * open-session timeout, -1000, from a query timeout).
 */
public interface PushListener {

    void onConnecting() throws RemoteException;

    void onRetry(int count) throws RemoteException;

    void onConnected() throws RemoteException;

    void onDisconnected() throws RemoteException;

    void onTimeout(int which, int source) throws RemoteException;
}
