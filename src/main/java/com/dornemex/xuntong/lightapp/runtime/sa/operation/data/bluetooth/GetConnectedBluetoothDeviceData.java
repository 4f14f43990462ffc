package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.android.service.base.IProguard;

/**
 * Parameters of bluetooth.getConnectedBluetoothDevices: the service UUIDs the devices must offer.
 */
public class GetConnectedBluetoothDeviceData implements IProguard {
    public String[] services;
}
