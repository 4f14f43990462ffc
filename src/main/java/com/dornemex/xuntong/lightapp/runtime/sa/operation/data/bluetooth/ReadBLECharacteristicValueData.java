/*
 * Selects the one characteristic bluetooth.readBLECharacteristicValue reads, by its device,
 * service and characteristic ids.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.android.service.base.IProguard;

/**
 * Parameters of bluetooth.readBLECharacteristicValue.
 */
public class ReadBLECharacteristicValueData implements IProguard {
    public String deviceId;
    public String serviceId;
    public String characteristicId;
}
