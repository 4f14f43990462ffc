package com.inuker.bluetooth.library.connect.response;

/**
 * Stand-in for BluetoothKit's connect result: a code (0 = success) and the device's GATT profile
 * (a {@link com.inuker.bluetooth.library.model.BleGattProfile}, or null).
 */
public interface BleConnectResponse {
    void onResponse(int code, Object data);
}
