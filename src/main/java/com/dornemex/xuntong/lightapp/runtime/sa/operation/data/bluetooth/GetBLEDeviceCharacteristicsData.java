/*
 * Names the device and the service whose characteristics bluetooth.getBLEDeviceCharacteristics
 * lists.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.android.service.base.IProguard;

/**
 * Parameters of bluetooth.getBLEDeviceCharacteristics.
 */
public class GetBLEDeviceCharacteristicsData implements IProguard {
    public String deviceId;
    public String serviceId;
}
