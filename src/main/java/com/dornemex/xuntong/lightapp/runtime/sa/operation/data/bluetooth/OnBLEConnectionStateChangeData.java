package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.request.IProguardKeeper;

/**
 * Event data: a BLE device connected or disconnected.
 */
public class OnBLEConnectionStateChangeData implements IProguardKeeper {
    public String deviceId;
    public boolean connected;
}
