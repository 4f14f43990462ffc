/*
 * Selects a characteristic by device, service and characteristic id and carries the raw bytes to
 * write to it.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.android.service.base.IProguard;

/**
 * Parameters of bluetooth.writeBLECharacteristicValue: the bytes to write.
 */
public class WriteBLECharacteristicValueData implements IProguard {
    public String deviceId;
    public String serviceId;
    public String characteristicId;
    public byte[] value;
}
