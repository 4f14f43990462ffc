package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * A device seen by a Bluetooth search, with its signal strength and advertising data.
 */
public class BluetoothDeviceDetail {
    public transient BluetoothDevice device;
    public int RSSI;
    public byte[] advertisData;
}
