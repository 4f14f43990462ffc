package com.inuker.bluetooth.library.connect.response;

/**
 * Stand-in for BluetoothKit's characteristic-read result: a code (0 = success) and the bytes read
 * (a byte[], or null).
 */
public interface BleReadResponse {
    void onResponse(int code, Object data);
}
