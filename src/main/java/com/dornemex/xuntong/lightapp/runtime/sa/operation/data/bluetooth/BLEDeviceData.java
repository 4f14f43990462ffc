package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.android.service.base.IProguard;

/**
 * Parameters naming a connected BLE device (getBLEDeviceServices).
 */
public class BLEDeviceData implements IProguard {
    public String deviceId;
}
