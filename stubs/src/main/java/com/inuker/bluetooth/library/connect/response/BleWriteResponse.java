package com.inuker.bluetooth.library.connect.response;

/**
 * Stand-in for BluetoothKit's characteristic-write result code (0 = success).
 */
public interface BleWriteResponse {
    void onResponse(int code);
}
