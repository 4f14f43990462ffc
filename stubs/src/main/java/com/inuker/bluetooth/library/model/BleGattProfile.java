package com.inuker.bluetooth.library.model;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for BluetoothKit's GATT profile of a connected device: its services.
 */
public class BleGattProfile {
    private final List<BleGattService> services;

    public BleGattProfile(List<BleGattService> services) {
        this.services = services;
    }

    public List<BleGattService> getServices() {
        return services;
    }

    public BleGattService getService(UUID uuid) {
        for (BleGattService service : services) {
            if (service.getUUID().equals(uuid)) {
                return service;
            }
        }
        return null;
    }
}
