package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.request.IProguardKeeper;

/**
 * Event data: a notified characteristic changed its value.
 */
public class OnBLECharacteristicValueChangeData implements IProguardKeeper {
    public String deviceId;
    public String serviceId;
    public String characteristicId;
    public byte[] value;
}
