/*
 * A single instance holds at most one ACL broadcast receiver. startSubscribe replaces any earlier
 * receiver and reports each connect or disconnect to its callback as {deviceId, connected}.
 * stopSubscribe unregisters the receiver. writeBluetoothDevice checks its arguments on the
 * caller's thread, then opens a fresh RFCOMM socket on a new thread for each write and closes it
 * afterwards.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.ResultCallback2;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.WriteBluetoothDeviceData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.util.UUID;

/**
 * Classic (non-BLE) Bluetooth for pages: writes bytes to a paired device over the serial port
 * profile, and reports devices connecting and disconnecting while subscribed. Codes as in
 * BluetoothLEModel: 10001 no adapter, 10002 no device, 10003 connection failed, 10008 bad
 * arguments.
 */
public class SubscriptionManager {

    /**
     * This is the standard Serial Port Profile UUID. The target device must offer a matching
     * service record, or connect fails with 10003.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final SubscriptionManager INSTANCE = new SubscriptionManager();

    /**
     * Read and written only inside the synchronized start and stop paths. It is null whenever no
     * subscription is active.
     */
    private BroadcastReceiver receiver;

    public static SubscriptionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void startSubscribe(final ResultCallback2 callback) {
        // Any previous receiver is unregistered first, so two subscriptions never report at the
        // same time. The earlier callback simply stops getting events.
        stopReceiver();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                JSONObject result = new JSONObject();
                try {
                    // JSONObject.put with a null value removes the key, so deviceId is left out
                    // when the intent carries no device.
                    result.put("deviceId", device == null ? null : device.getAddress());
                    // Any action other than ACTION_ACL_CONNECTED gives false. With this filter
                    // that means ACTION_ACL_DISCONNECTED.
                    result.put("connected", BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction()));
                } catch (JSONException e) {
                    // If the JSON cannot be built, the event is dropped and the callback is not
                    // called.
                    return;
                }
                callback.onSuccess(result);
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Registered on the application context. It stays registered until stopSubscribe or the
        // next startSubscribe.
        MelvenixApplication.getContext().registerReceiver(receiver, filter);
    }

    public synchronized void stopSubscribe(ResultCallback2 callback) {
        stopReceiver();
        // Answers success even when no subscription was active.
        callback.onSuccess(null);
    }

    private void stopReceiver() {
        if (receiver != null) {
            // The field is cleared after unregistering, so a second stop does not unregister the
            // same receiver twice, which Android rejects with IllegalArgumentException.
            MelvenixApplication.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void writeBluetoothDevice(final WriteBluetoothDeviceData data, final ResultCallback2 callback) {
        // The checks run in this order: missing arguments give 10008, no adapter gives 10001, a
        // malformed address gives 10002. Each returns before any thread starts.
        if (data == null || TextUtils.isEmpty(data.deviceId) || data.value == null) {
            callback.onError(10008, "");
            return;
        }
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            callback.onError(10001, "");
            return;
        }
        // checkBluetoothAddress accepts only upper-case, colon-separated addresses such as
        // 00:11:22:AA:BB:CC. The lower-case form 00:11:22:aa:bb:cc fails with 10002.
        if (!BluetoothAdapter.checkBluetoothAddress(data.deviceId)) {
            callback.onError(10002, "");
            return;
        }
        // connect and write block, so they run on their own thread. The callback is therefore
        // invoked on this background thread, not on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    socket = adapter.getRemoteDevice(data.deviceId).createRfcommSocketToServiceRecord(SERIAL_PORT);
                    socket.connect();
                    OutputStream out = socket.getOutputStream();
                    out.write(data.value);
                    out.flush();
                    callback.onSuccess(null);
                } catch (Exception e) {
                    // Any failure in the device lookup, connect or write gives 10003 with the
                    // exception's message, which may be null.
                    callback.onError(10003, e.getMessage());
                } finally {
                    // Closing in finally ends the link after every write, so each call makes a new
                    // connection.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception ignored) {
                            // already closed
                        }
                    }
                }
            }
        }, "BluetoothWrite").start();
    }
}
