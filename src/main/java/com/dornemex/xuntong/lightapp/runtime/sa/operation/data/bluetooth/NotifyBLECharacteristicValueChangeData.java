/*
 * Selects one characteristic by device, service and characteristic id, with the notification state
 * to set for it.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth;

import com.galvonex.android.service.base.IProguard;

/**
 * Parameters of bluetooth.notifyBLECharacteristicValueChange.
 */
public class NotifyBLECharacteristicValueChangeData implements IProguard {
    public String deviceId;
    public String serviceId;
    public String characteristicId;
    public boolean state;
}
