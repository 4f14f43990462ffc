/*
 * Names the BLE device that bluetooth.createBLEConnection should connect to.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.android.service.base.IProguard;

/**
 * Parameters of bluetooth.createBLEConnection.
 */
public class CreateBLEConnectionData implements IProguard {
    public String deviceId;
}
