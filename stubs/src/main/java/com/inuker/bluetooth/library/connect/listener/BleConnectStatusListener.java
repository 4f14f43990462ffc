package com.inuker.bluetooth.library.connect.listener;

/**
 * Stand-in for BluetoothKit's connection-state listener (com.inuker, not served).
 */
public abstract class BleConnectStatusListener {
    public abstract void onConnectStatusChanged(String mac, int status);
}
