package com.inuker.bluetooth.library;

import android.content.Context;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.receiver.listener.BluetoothBondListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.UUID;

/**
 * Stand-in for BluetoothKit's client (com.inuker, not served). No Bluetooth LE radio is present
 * here: BLE is reported as not supported and Bluetooth as off, each request answers with a
 * failure code (-1) and no data, and a search is cancelled at once. Listeners are accepted; no
 * state change ever happens to report.
 */
public class BluetoothClient {
    public static final int REQUEST_FAILED = -1;

    public BluetoothClient(Context context) {
    }

    public boolean isBleSupported() {
        return false;
    }

    public boolean isBluetoothOpened() {
        return false;
    }

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
    }

    public void registerBluetoothBondListener(BluetoothBondListener listener) {
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
    }

    public void connect(String mac, BleConnectResponse response) {
        response.onResponse(REQUEST_FAILED, null);
    }

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        response.onResponse(REQUEST_FAILED, null);
    }

    public void disconnect(String mac) {
    }

    public void read(String mac, UUID service, UUID character, BleReadResponse response) {
        response.onResponse(REQUEST_FAILED, null);
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        response.onResponse(REQUEST_FAILED);
    }

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        response.onResponse(REQUEST_FAILED);
    }

    public void search(SearchRequest request, SearchResponse response) {
        response.onSearchCanceled();
    }

    public void stopSearch() {
    }
}
