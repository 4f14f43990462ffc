package com.inuker.bluetooth.library.receiver.listener;

/**
 * Stand-in for BluetoothKit's bond-state listener.
 */
public abstract class BluetoothBondListener {
    public abstract void onBondStateChanged(String mac, int bondState);
}
