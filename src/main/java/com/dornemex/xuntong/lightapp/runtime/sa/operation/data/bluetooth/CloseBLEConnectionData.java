/*
 * Names the connected BLE device whose connection bluetooth.closeBLEConnection should close.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.android.service.base.IProguard;

/**
 * Parameters of bluetooth.closeBLEConnection.
 */
public class CloseBLEConnectionData implements IProguard {
    public String deviceId;
}
