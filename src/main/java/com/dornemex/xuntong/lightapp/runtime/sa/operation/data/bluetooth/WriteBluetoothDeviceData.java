package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.android.service.base.IProguard;

/**
 * Parameters of bluetooth.writeBluetoothDevice (classic Bluetooth): the device and the bytes to send.
 */
public class WriteBluetoothDeviceData implements IProguard {
    public String deviceId;
    public byte[] value;
}
