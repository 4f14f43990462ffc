package com.dornemex.xuntong.lightapp.runtime.sa.model;

import com.inuker.bluetooth.library.BluetoothClient;
import com.melvenix.android.config.MelvenixApplication;

/**
 * Holds the one BLE client the bridge's Bluetooth calls share.
 */
public class BluetoothClientManager {

    private static BluetoothClient client;

    public static synchronized BluetoothClient getClient() {
        if (client == null) {
            client = new BluetoothClient(MelvenixApplication.getContext());
        }
        return client;
    }
}
