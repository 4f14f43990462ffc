/*
 * Bridges a page's Bluetooth Low Energy requests to the platform adapter and to a client library
 * reached through BluetoothClientManager. Each request is answered through a ResultCallback2, and
 * asynchronous events are pushed to the page held in pageRef through JsEventManager. One
 * process-wide instance, created lazily by getInstance, registers the adapter-state and bond
 * listeners once in its constructor. Every operation that takes a Context first runs
 * checkBleSupport synchronously, then requests the Bluetooth and fine-location permissions, and
 * does its work only in the permission callback. Discovery fills scannedDevices and can batch
 * sightings in pendingDevices for the main-thread handler. createBLEConnection stores profiles in
 * connectedGatts, which the service and characteristic queries read.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.model;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.ResultCallback2;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEventManager;
import com.dornemex.xuntong.lightapp.runtime.sa.bridge.BridgeHost;
import com.dornemex.xuntong.lightapp.runtime.sa.model.PermissionManager.PermissionCallback;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.RequestCodes;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.BLEDeviceData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.BluetoothDeviceData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.BluetoothDeviceDetail;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.CloseBLEConnectionData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.CreateBLEConnectionData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.GetBLEDeviceCharacteristicsData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.GetConnectedBluetoothDeviceData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.NotifyBLECharacteristicValueChangeData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.OnBLECharacteristicValueChangeData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.OnBLEConnectionStateChangeData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.ReadBLECharacteristicValueData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.bluetooth.WriteBLECharacteristicValueData;
import com.galvonex.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothLEModel {


    /**
     * Holder idiom: the JVM initializes this nested class on the first getInstance call, so the
     * single instance and its listener registrations are created lazily and exactly once.
     */
    private static class InstanceHolder {
        public final static BluetoothLEModel instance = new BluetoothLEModel();
    }

    /**
     * The page that receives JsEventManager events. Every event path checks both the reference and
     * its referent and skips the event when either is null. Being weak, the reference does not
     * keep a closed page alive.
     */
    public WeakReference<BridgeHost> pageRef;
    /**
     * Cached by getBluetoothAdapter. getBluetoothAdapterState reads this field directly and relies
     * on checkBleSupport having filled it.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Batching interval set by startBluetoothDiscovery. With 0, each accepted sighting is reported
     * at once. A positive value routes sightings through pendingDevices and handler message 2.
     */
    private int reportIntervalSeconds = 0;
    /**
     * When false, a device already in scannedDevices is stored again with fresh data but is not
     * reported again during the same search.
     */
    private boolean allowDuplicates = false;
    /**
     * Set to DISCOVERING by onSearchStarted, and to DISCOVER_FINISHED by the search stop and
     * cancel callbacks and by stopBluetoothDiscovery. isDiscovering reads it.
     */
    private DiscoveryState discoveryState = DiscoveryState.DISCOVERY_NONE;

    private final int staleTimeoutMs = 300000;  // 5 minutes
    private final int maxRetries = 2;

    /**
     * Time of the last batch delivery in milliseconds. Both the immediate flush in onDeviceFounded
     * and the delayed flush in the handler write it, so either one restarts the interval. Because
     * it starts at 0, the first batched sighting in a process normally flushes at once.
     */
    private long lastReportTime = 0;

    /**
     * Bound to the main looper, so delayed flushes and the posts from createBLEConnection run on
     * the main thread in the order they were queued.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            // Message 2 is the only one handled. onDeviceFounded removes it and sends it again, so
            // at most one delayed flush is queued at a time.
            switch (msg.what) {
                // delayed delivery of the devices batched by the report interval
                case 2:

                    // A flush that finds nothing pending does nothing; this happens, for example,
                    // after onSearchStarted has cleared the map.
                    if(pendingDevices.size() == 0) {
                        return;
                    }

                    final BluetoothDeviceData eventData = new BluetoothDeviceData();


                    // The values are copied into a list before the clear below, so the clear does
                    // not empty the batch being delivered.
                    final Collection<BluetoothDeviceDetail> devices = new ArrayList<>(pendingDevices.values());

                    pendingDevices.clear();
                    // Reset here too, so the next sighting measures its interval from this delayed
                    // delivery.
                    lastReportTime = System.currentTimeMillis();

                    for (BluetoothDeviceDetail detail : devices) {
                        eventData.mDeviceMap.put(detail.device.getAddress(), detail);
                    }

                    // The pending map is already cleared at this point, so with no page attached
                    // these devices are dropped and reportDevices is not called either.
                    if(pageRef == null || pageRef.get() == null) {
                        return;
                    }

                    JsEventManager.getInstance().onEvent(pageRef.get(), JsEvent.BLUETOOTH_DEVICE_FOUND, eventData);

                    // The same batch goes to deviceFoundCallback as JSON, after the page event.
                    reportDevices(eventData);



                    break;
            }
        }
    };


    /**
     * Every device that passed the services filter in the current search, keyed by hardware
     * address and holding its latest sighting.
     */
    private Map<String, BluetoothDeviceDetail> scannedDevices = new ConcurrentHashMap<>();
    /**
     * Sightings waiting for the next batched delivery, keyed the same way. Each delivery empties
     * it, and so does the start of each search.
     */
    private Map<String, BluetoothDeviceDetail> pendingDevices = new ConcurrentHashMap<>();



    private BluetoothGattCallback gattCallback = null;
    private Map<String, BluetoothGatt> gattByDevice = new ConcurrentHashMap<>();
    /**
     * Profiles returned to createBLEConnection, keyed by device id. getBLEDeviceServices requires
     * an entry here, and getBLEDeviceCharacteristics uses one when present.
     */
    private Map<String, com.inuker.bluetooth.library.model.BleGattProfile> connectedGatts = new ConcurrentHashMap<>();
    /**
     * Device ids requested by each page id, filled on the main thread by createBLEConnection.
     */
    private Map<String, Set<String>> deviceIdsByPage = new ConcurrentHashMap<>();


    /**
     * One shared connection-state listener, built in the constructor and registered for each
     * device by createBLEConnection.
     */
    private com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener connectionListener;
    private Map<String,Integer> pendingCounts = new HashMap<>();

    private ResultCallback2 adapterStateCallback = null;
    private ResultCallback2 deviceFoundCallback = null;
    private ResultCallback2 connectionStateCallback = null;
    private ResultCallback2 characteristicChangeCallback = null;
    private ResultCallback2 bondStateCallback = null;


    private BluetoothLEModel() {

        // The same listener object serves every device passed to createBLEConnection; the address
        // in s tells the devices apart.
        connectionListener = new com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener() {
            @Override
            public void onConnectStatusChanged(String s, int i) {
                final OnBLEConnectionStateChangeData eventData = new OnBLEConnectionStateChangeData();
                eventData.deviceId = s;

                // connected is true only for status 16. Any other status, including unknown ones,
                // reports false.
                eventData.connected = (i == 16);

                // Returning here also skips connectionStateCallback, so that listener hears state
                // changes only while a page is attached.
                if(pageRef == null || pageRef.get() == null) {
                    return;
                }

                JsEventManager.getInstance().onEvent(pageRef.get(), JsEvent.BLE_CONNECTION_STATE_CHANGE, eventData);

                if(connectionStateCallback != null) {
                    final JSONObject result = new JSONObject();
                    try {
                        result.put("deviceId", s);
                        result.put("connected", i == 16);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    connectionStateCallback.onSuccess(result);
                }

            }
        };


        // Registered once for the singleton. It fires on adapter on/off changes reported by the
        // client library.
        BluetoothClientManager.getClient().registerBluetoothStateListener(new com.inuker.bluetooth.library.connect.listener.BluetoothStateListener() {
            @Override
            public void onBluetoothStateChanged(boolean openOrClosed) {

                Logger.i("BluetoothLEModel", "onBluetoothStateChanged | openOrClosed:" + openOrClosed);

                // Unlike the connection listener, the page check here guards only the page event,
                // so adapterStateCallback still runs when no page is attached.
                if(pageRef != null && pageRef.get() != null) {
                    JsEventManager.getInstance().onEvent(pageRef.get(), JsEvent.BLUETOOTH_STATE_CHANGE, null);
                }


                if(adapterStateCallback != null) {
                    final JSONObject result = new JSONObject();
                    try {
                        // getInstance returns this same object, so these calls read this
                        // instance's own state.
                        result.put("discovering", BluetoothLEModel.getInstance().isDiscovering());
                        result.put("available", BluetoothLEModel.getInstance().isAvailable());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapterStateCallback.onSuccess(result);
                }


            }
        });


        // Bond state changes are only logged.
        BluetoothClientManager.getClient().registerBluetoothBondListener(new com.inuker.bluetooth.library.receiver.listener.BluetoothBondListener() {
            @Override
            public void onBondStateChanged(String s, int i) {
                Logger.i("BluetoothLEModel", "onBondStateChanged | mac:" + s + " | bondState:" + i);
            }
        });


    }

    /**
     * Lazily caches the adapter. A null result is not cached, so the lookup runs again on the next
     * call.
     */
    private BluetoothAdapter getBluetoothAdapter() {
        if(bluetoothAdapter == null) {

            // Below API 18 the default adapter is used. checkBleSupport rejects those versions, so
            // in practice only isDiscovering can reach this branch.
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            } else {
                final BluetoothManager bluetoothManager =
                        (BluetoothManager) MelvenixApplication.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
                bluetoothAdapter = bluetoothManager.getAdapter();
            }

        }

        return  bluetoothAdapter;
    }


    /**
     * Every operation asks for the same three permissions under one shared request code. The
     * result arrives through the PermissionCallback's onSuccess or onDenied.
     */
    private void requestBluetoothPermissions(final Context context, final PermissionCallback callback) {

        String[] permissions = new String[] {
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        PermissionManager.getInstance().requestPermissions(context,  RequestCodes.requestCodeSlot1, callback, permissions);

    }

    /**
     * Builds {characteristics:[{uuid, properties:{read,write,notify,indicate}}]} for one service
     * of a discovered profile. A serviceId that is not a UUID string makes UUID.fromString throw
     * IllegalArgumentException to the caller.
     */
    private void reportCharacteristics(com.inuker.bluetooth.library.model.BleGattProfile gatt, String serviceId, ResultCallback2 callback) {
        final com.inuker.bluetooth.library.model.BleGattService service = gatt.getService(UUID.fromString(serviceId));
        if(service == null) {
            if(callback != null) {
                callback.onError(
                        10004,
                        ResourceUtils.getString2(R.string.js_bridge_bluetooth_no_service)
                );
            }
            return;
        }

        final List<com.inuker.bluetooth.library.model.BleGattCharacter> characteristics = service.getCharacters();
        // A service whose character list is null gets the same 10004 error as a missing service.
        if(characteristics == null) {

            if(callback != null) {
                callback.onError(
                        10004,
                        ResourceUtils.getString2(R.string.js_bridge_bluetooth_no_service)
                );
            }
            return;
        }

        final JSONObject resultData = new JSONObject();
        final JSONArray cs = new JSONArray();

        try {

            for (com.inuker.bluetooth.library.model.BleGattCharacter ch : characteristics) {

                final JSONObject c = new JSONObject();


                final JSONObject properties = new JSONObject();
                // Each flag tests one bit of the property mask. For a mask of 0x12 (PROPERTY_READ
                // 0x02 plus PROPERTY_NOTIFY 0x10), read and notify are true and write and indicate
                // are false.
                properties.put("read", ((ch.getProperty() & BluetoothGattCharacteristic.PROPERTY_READ) > 0));
                properties.put("write", ((ch.getProperty() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0));
                properties.put("notify", ((ch.getProperty() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0));
                properties.put("indicate", ((ch.getProperty() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0));

                c.put("uuid", ch.getUuid().toString());
                c.put("properties", properties);

                cs.put(c);
            }

            resultData.put("characteristics", cs);

        } catch (JSONException e) {
            // On a JSON error, the partly built object, possibly without the characteristics key,
            // is still sent as success.
            e.printStackTrace();
        }

        if(callback != null) {
            callback.onSuccess(resultData);
        }

    }

    /**
     * Sends one value both to the page event and, as JSON, to characteristicChangeCallback. It is
     * called for incoming notifications and after each acknowledged write part.
     */
    private void reportCharacteristicChange(String deviceId, String serviceId, String characteristicId, byte[] value) {
        final OnBLECharacteristicValueChangeData eventData = new OnBLECharacteristicValueChangeData();

        eventData.deviceId = deviceId;
        eventData.serviceId = serviceId;
        eventData.characteristicId = characteristicId;
        eventData.value = value;

        // With no page attached, the JSON listener is skipped as well.
        if(pageRef == null || pageRef.get() == null) {
            return;
        }

        JsEventManager.getInstance().onEvent(pageRef.get(), JsEvent.BLE_CHARACTERISTIC_VALUE_CHANGE, eventData);

        if(characteristicChangeCallback != null) {
            final JSONObject result = new JSONObject();
            try {
                result.put("deviceId", deviceId);
                result.put("serviceId", serviceId);
                result.put("characteristicId", characteristicId);

                if(value != null) {
                    // new JSONArray on a byte array turns each byte into a signed number, so 0xFF
                    // arrives as -1.
                    result.put("value", new JSONArray(value));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            characteristicChangeCallback.onSuccess(result);
        }

    }

    public static BluetoothLEModel getInstance() {return InstanceHolder.instance; }

    /**
     * Asks the package manager for the BLE system feature. checkBleSupport pairs this with an
     * API-level test.
     */
    private boolean hasBleFeature() {
        return MelvenixApplication.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * True when services is null or empty, or when the service UUID lists in the advertising
     * record contain one of the given ids, compared without regard to case.
     */
    private static boolean advertisesService(byte[] record, String[] services) {
        // No filter means every device passes.
        if(services == null || services.length == 0) {
            return true;
        }
        int i = 0;
        // Walks the record as length-prefixed structures. record[i] holds the length of what
        // follows, record[i+1] holds the type, and the structure ends at i+len. A zero length, or
        // a length that runs past the array, ends the walk, so a truncated record is checked only
        // up to that point.
        while(record != null && i + 1 < record.length) {
            final int len = record[i] & 0xFF;
            if(len == 0 || i + len >= record.length) {
                break;
            }
            final int type = record[i + 1] & 0xFF;
            // Types 0x02/0x03 carry 2-byte ids, 0x04/0x05 carry 4-byte ids and 0x06/0x07 carry
            // 16-byte ids. Every other type gets size 0, and its bytes are skipped.
            final int size = (type == 0x02 || type == 0x03) ? 2 : (type == 0x04 || type == 0x05) ? 4 : (type == 0x06 || type == 0x07) ? 16 : 0;
            // p steps through the id list from i+2 up to i+len. A trailing fragment shorter than
            // size is ignored.
            for(int p = i + 2; size > 0 && p + size <= i + len + 1; p += size) {
                final StringBuilder hex = new StringBuilder(size == 2 ? "0000" : "");
                // Ids are stored least significant byte first, so the bytes are read in reverse to
                // print the most significant byte first.
                for(int k = size - 1; k >= 0; k--) {
                    hex.append(String.format("%02x", record[p + k] & 0xFF));
                }
                // Short ids are widened to 32 hex digits: a 2-byte id gets a 0000 prefix, and both
                // short sizes get the fixed 24-digit suffix. For record {3, 0x03, 0x0d, 0x18}, the
                // bytes read as 180d, widen to 0000180d plus the suffix, and format as
                // 0000180d-0000-1000-8000-00805f9b34fb.
                final String h = size == 16 ? hex.toString() : hex + "00001000800000805f9b34fb";
                final String uuid = h.substring(0, 8) + "-" + h.substring(8, 12) + "-" + h.substring(12, 16) + "-" + h.substring(16, 20) + "-" + h.substring(20);
                for(String s : services) {
                    if(uuid.equalsIgnoreCase(s)) {
                        return true;
                    }
                }
            }
            // Skips the length byte plus its len bytes to reach the next structure.
            i += len + 1;
        }
        return false;
    }

    /**
     * Returns without building anything when no device-found listener is set. With null data, it
     * sends an object that has no devices key.
     */
    private void reportDevices(final BluetoothDeviceData data) {
        if(deviceFoundCallback == null) {
            return;
        }
        final JSONObject result = new JSONObject();

        final JSONArray deviceArray = new JSONArray();

        if(data != null && data.mDeviceMap != null) {
            try {

                JSONObject deviceObj;

                for(BluetoothDeviceDetail detail : data.mDeviceMap.values()) {

                    deviceObj = new JSONObject();
                    // deviceId is the device's hardware address, the same key used in
                    // scannedDevices and pendingDevices.
                    deviceObj.put("deviceId", detail.device.getAddress());
                    deviceObj.put("name", detail.device.getName());
                    deviceObj.put("RSSI", detail.RSSI);

                    if(detail.advertisData != null) {
                        // advertisData is the whole raw scan record, not only the part matched by
                        // the services filter.
                        deviceObj.put("advertisData", new JSONArray(detail.advertisData));
                    }

                    deviceArray.put(deviceObj);
                }

                result.put("devices", deviceArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        deviceFoundCallback.onSuccess(result);

    }


    /**
     * Synchronous gate run before any permission request. A missing BLE feature or an API level
     * below 18 gives 10009, and no adapter gives 10002. Callers return at once on false.
     */
    private boolean checkBleSupport(ResultCallback2 callback) {

        // The feature and API-level tests run first; the adapter is looked up only when both pass.
        if(!hasBleFeature() || (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            if(callback != null) {
                callback.onError(
                        10009, ResourceUtils.getString2(R.string.js_bridge_bluetooth_le_no_support)
                );
            }
            return false;
        }

        // This call also caches the adapter, which later code on the same path reads from the
        // field.
        if(getBluetoothAdapter() == null) {
            if(callback != null) {
                callback.onError(
                        10002, ResourceUtils.getString2(R.string.js_bridge_bluetooth_no_available)
                );
            }
            return false;
        }

        return true;
    }


    /**
     * Only checks support and permissions; the shown code does not switch the adapter on.
     */
    public void openBluetoothAdapter(final Context context, final ResultCallback2 callback) {

        if(!checkBleSupport(callback)) { return; }

        requestBluetoothPermissions(context, new PermissionManager.PermissionCallback() {
            @Override
            public void onSuccess() {

                // Success carries no data. The adapter state comes separately, from
                // getBluetoothAdapterState or the state listener.
                if(callback != null) {
                    callback.onSuccess(null);
                }

            }

            // A denial answers 10008 with the no-permission text; bad arguments in other
            // operations use the same code with a different text.
            @Override
            public void onDenied() {
                if(callback != null) {
                    callback.onError(
                            10008, ResourceUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission)
                    );
                }
            }
        });


    }

    /**
     * Answers from connectedGatts only, so the device must first have gone through
     * createBLEConnection; otherwise the answer is 10002.
     */
    public void getBLEDeviceServices(Context context, final BLEDeviceData data, final ResultCallback2 callback) {

        if(!checkBleSupport(callback)) { return; }

        requestBluetoothPermissions(context, new PermissionCallback() {
            @Override
            public void onSuccess() {
                if(data == null || TextUtils.isEmpty(data.deviceId)) {
                    callback.onError(
                            10008, ResourceUtils.getString2(R.string.js_bridge_5)
                    );
                    return;
                }
                // Uses the client library's own support answer, which is separate from the feature
                // test in checkBleSupport.
                if(!BluetoothClientManager.getClient().isBleSupported()) {
                    callback.onError(
                            10009, ResourceUtils.getString2(R.string.js_bridge_bluetooth_le_no_support)
                    );
                    return;
                }

                if(!connectedGatts.containsKey(data.deviceId)) {
                    if(callback != null) {
                        callback.onError(
                                10002, ResourceUtils.getString2(R.string.js_bridge_bluetooth_no_device)
                        );
                    }
                    return;
                }

                final com.inuker.bluetooth.library.model.BleGattProfile gatt = connectedGatts.get(data.deviceId);

                final List<com.inuker.bluetooth.library.model.BleGattService> services = gatt.getServices();
                final JSONObject resultData = new JSONObject();
                final JSONArray services2 = new JSONArray();

                try {
                    JSONObject service;
                    // Every service of the stored profile is listed with its uuid string.
                    for(com.inuker.bluetooth.library.model.BleGattService s : services) {
                        service = new JSONObject();
                        service.put("uuid", s.getUUID().toString());
                        service.put("isPrimary", s.describeContents() == 0);

                        services2.put(service);
                    }


                    resultData.put("services", services2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(callback != null) {
                    callback.onSuccess(resultData);
                }

            }

            @Override
            public void onDenied() {

                if(callback != null) {
                    callback.onError(
                            10008, ResourceUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission)
                    );
                }

            }
        });

    }

    /**
     * Asks the client library to disconnect and reports success right after the call, without
     * waiting for the link to drop. The state change that follows reaches the page through
     * connectionListener if createBLEConnection registered it for this device.
     */
    public void closeBLEConnection(Context context, final CloseBLEConnectionData data, final ResultCallback2 callback) {

        if(!checkBleSupport(callback)) { return; }

        requestBluetoothPermissions(context, new PermissionCallback() {
            @Override
            public void onSuccess() {

                if(data == null || TextUtils.isEmpty(data.deviceId)) {

                    callback.onError(
                            10008, ResourceUtils.getString2(R.string.js_bridge_5)
                    );
                    return;
                }
                if(!BluetoothClientManager.getClient().isBleSupported()) {
                    if(callback != null) {
                        callback.onError(
                                10009, ResourceUtils.getString2(R.string.js_bridge_bluetooth_le_no_support)
                        );
                    }
                    return;
                }

                BluetoothClientManager.getClient().disconnect(data.deviceId);

                if(callback != null) {
                    callback.onSuccess(null);
                }

            }

            @Override
            public void onDenied() {

                if(callback != null) {
                    callback.onError(
                            10008, ResourceUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission)
                    );
                }


            }
        });


    }

    /**
     * Uses the stored object when createBLEConnection kept one. Otherwise the response of connect goes
     * straight to reportCharacteristics and is not stored, so every such call goes through connect
     * again.
     */
    public void getBLEDeviceCharacteristics(Context context, final GetBLEDeviceCharacteristicsData data, final ResultCallback2 callback) {

        if(!checkBleSupport(callback)) { return; }

        requestBluetoothPermissions(context, new PermissionCallback() {
            @Override
            public void onSuccess() {

                // serviceId is required because reportCharacteristics looks up exactly one
                // service.
                if(data == null || TextUtils.isEmpty(data.deviceId) ||
                        TextUtils.isEmpty(data.serviceId)) {

                    callback.onError(
                            10008, ResourceUtils.getString2(R.string.js_bridge_5)
                    );
                    return;


                }

                if(!BluetoothClientManager.getClient().isBleSupported()) {
                    if(callback != null) {
                        callback.onError(
                                10009, ResourceUtils.getString2(R.string.js_bridge_bluetooth_le_no_support)
                        );
                    }

                    return;
                }


                // A stored profile answers synchronously from stored data, with no connect call.
                if(!connectedGatts.containsKey(data.deviceId)) {
                    BluetoothClientManager.getClient().connect(data.deviceId, new com.inuker.bluetooth.library.connect.response.BleConnectResponse() {
                        public void onConnectResponse(int code, com.inuker.bluetooth.library.model.BleGattProfile data2) {
                            // A failed connect, or a null profile, answers 10003 with an empty
                            // message.
                            if(code != 0 || data2 == null) {
                                if(callback != null) {
                                    callback.onError(
                                            10003, ""
                                    );
                                }
                                return;
                            }
                            // data.serviceId comes from the request; data2 is the profile returned
                            // by this connect.
                            reportCharacteristics(data2, data.serviceId, callback);
                        }

                        @Override
                        public void onResponse(int code, Object response) {
                            // The generic response is cast to a profile and forwarded to the typed
                            // handler; an object of another type would throw ClassCastException.
                            onConnectResponse(code, (com.inuker.bluetooth.library.model.BleGattProfile) response);
                        }
                    });
                } else {
                    reportCharacteristics(connectedGatts.get(data.deviceId), data.serviceId, callback);
                }


            }

            @Override
            public void onDenied() {

                if(callback != null) {
                    callback.onError(
                            10008, ResourceUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission)
                    );
                }

            }
        });




    }

    /**
     * Searches the bonded devices, not the scan results, and keeps those whose cached service
     * UUIDs include one of data.services.
     */
    public void getConnectedBluetoothDevices(Context context, final GetConnectedBluetoothDeviceData data, final ResultCallback2 callback) {

        if(!checkBleSupport(callback)) { return; }

        requestBluetoothPermissions(context, new PermissionCallback() {
            @Override
            public void onSuccess() {

                // services must be non-null. An empty array passes the check and yields an empty
                // devices list.
                if(data == null || data.services == null) {

                    callback.onError(
                            10008, ResourceUtils.getString2(R.string.js_bridge_5)
                    );
                    return;
                }
                final Set<BluetoothDevice> bondedDevices = getBluetoothAdapter().getBondedDevices();
                final JSONObject result = new JSONObject();
                final JSONArray devices = new JSONArray();

                try{

                    JSONObject device;

                    for(BluetoothDevice b : bondedDevices) {


                        // Matching uses exact, case-sensitive equals against UUID.toString, which
                        // prints lowercase, so uppercase ids never match. A device that lists two
                        // of the requested services is added twice.
                        for(String s : data.services) {

                            ParcelUuid[] uuids = b.getUuids();

                            // no cached service UUIDs for this device
                            if(uuids == null) {
                                continue;
                            }

                            for(ParcelUuid pu : uuids) {
                                if(pu.getUuid().toString().equals(s)) {
                                    device = new JSONObject();
                                    device.put("name", b.getName());
                                    device.put("deviceId", b.getAddress());


                                    devices.put(device);
                                }
                            }
                        }

                    }

                    result.put("devices", devices);

                    if(callback != null) {
                        callback.onSuccess(result);
                    }

                } catch (JSONException ex) {
                    // A JSON failure answers 10008 with an empty message instead of success.
                    if(callback != null) {
                        callback.onError(
                                10008, ""
                        );
                    }
                }



            }

            @Override
            public void onDenied() {
                if(callback != null) {
                    callback.onError(
                            10008, ResourceUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission)
                    );
                }
            }
        });


    }

    /**
     * onSuccess is sent only when onResponse receives status 0. Each later value arrives through
     * onNotify and goes to reportCharacteristicChange with the UUIDs from the library, not the strings
     * passed in. A malformed id throws IllegalArgumentException from UUID.fromString.
     */
    public void notifyCharacteristicChange(Context context, final NotifyBLECharacteristicValueChangeData data, final ResultCallback2 callback) {

        if(!checkBleSupport(callback)) { return; }

        requestBluetoothPermissions(context, new PermissionCallback() {
            @Override
            public void onSuccess() {
                if(data == null || TextUtils.isEmpty(data.deviceId) ||
                        TextUtils.isEmpty(data.serviceId) || TextUtils.isEmpty(data.characteristicId)) {
                    callback.onError(
                            10008, ResourceUtils.getString2(R.string.js_bridge_5)
                    );
                    return;
                }

                if(!BluetoothClientManager.getClient().isBleSupported()) {
                    if(callback != null) {
                        callback.onError(
                                10009, ResourceUtils.getString2(R.string.js_bridge_bluetooth_le_no_support)
                        );
                    }
                    return;
                }

                BluetoothClientManager.getClient().notify(data.deviceId, UUID.fromString(data.serviceId), UUID.fromString(data.characteristicId), new com.inuker.bluetooth.library.connect.response.BleNotifyResponse() {
                    @Override
                    public void onNotify(final UUID serviceUuid, final UUID characterUuid, byte[] value) {

                        reportCharacteristicChange(data.deviceId, serviceUuid.toString(), characterUuid.toString(), value);

                    }

                    @Override
                    public void onResponse(int status) {
                        if(callback != null) {
                            if(status != 0) {
                                callback.onError(
                                        10008, ""
                                );
                            } else {
                                callback.onSuccess(null);
                            }
                        }
                    }
                });


            }

            @Override
            public void onDenied() {
                if(callback != null) {
                    callback.onError(
                            10008, ResourceUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission)
                    );
                }
            }
        });



    }

    /**
     * onSuccess is sent only when onResponse receives code 0; the value key is left out when the
     * response is null.
     */
    public void readCharacteristicValue(Context context, final ReadBLECharacteristicValueData data, final ResultCallback2 callback) {

        if(!checkBleSupport(callback)) { return; }

        requestBluetoothPermissions(context, new PermissionCallback() {
            @Override
            public void onSuccess() {

                if(data == null || TextUtils.isEmpty(data.deviceId) ||
                        TextUtils.isEmpty(data.serviceId) || TextUtils.isEmpty(data.characteristicId)) {
                    callback.onError(
                            10008, ResourceUtils.getString2(R.string.js_bridge_5)
                    );
                    return;
                }


                if(!BluetoothClientManager.getClient().isBleSupported()) {
                    callback.onError(10009, ResourceUtils.getString2(R.string.js_bridge_bluetooth_le_no_support));
                    return;
                }

                // The ids go through UUID.fromString, so a malformed id throws before the read
                // starts.
                BluetoothClientManager.getClient().read(data.deviceId, UUID.fromString(data.serviceId), UUID.fromString(data.characteristicId), new com.inuker.bluetooth.library.connect.response.BleReadResponse() {
                    @Override
                    public void onResponse(int code, Object response) {
                        // The raw response is cast to byte[] and passed to the typed handler
                        // below.
                        onReadResponse(code, (byte[]) response);
                    }

                    public void onReadResponse(int code, byte[] data2) {

                        if(code != 0) {
                            if(callback != null) {
                                callback.onError(
                                        10008, ""
                                );
                            }
                            return;
                        }

                        final JSONObject resultData = new JSONObject();
                        final JSONObject c = new JSONObject();


                        try {

                            // The ids echoed back are the request strings as given, not the form
                            // UUID would print.
                            c.put("characteristicId", data.characteristicId);
                            c.put("serviceId", data.serviceId);

                            if(data2 != null) {
                                // Bytes become signed numbers in the array, as in
                                // reportCharacteristicChange.
                                c.put("value", new JSONArray(data2));
                            }


                            resultData.put("characteristic", c);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(callback != null) {
                            callback.onSuccess(resultData);
                        }

                    }


                });

            }

            @Override
            public void onDenied() {
                if(callback != null) {
                    callback.onError(
                            10008, ResourceUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission)
                    );
                }
            }
        });


    }

    /**
     * Splits data.value into writes of at most 128 bytes. For 300 bytes, remainder is 44 and
     * loopCount is 2: bytes 0 to 43 go first, then 44 to 171, then 172 to 299. A value of exactly
     * 128 bytes is one full part, and an empty value sends nothing but still answers success.
     */
    public void writeCharacteristicValue(Context context, final WriteBLECharacteristicValueData data, final ResultCallback2 callback) {

        if(!checkBleSupport(callback)) { return; }

        requestBluetoothPermissions(context, new PermissionCallback() {
            @Override
            public void onSuccess() {
                if(data == null || TextUtils.isEmpty(data.deviceId) ||
                        TextUtils.isEmpty(data.serviceId) || TextUtils.isEmpty(data.characteristicId)) {
                    callback.onError(
                            10008, ResourceUtils.getString2(R.string.js_bridge_5)
                    );
                    return;
                }

                if(!BluetoothClientManager.getClient().isBleSupported()) {
                    if(callback != null) {
                        callback.onError(
                                10009, ResourceUtils.getString2(R.string.js_bridge_bluetooth_le_no_support)
                        );
                    }
                    return;
                }

                // the value is written in 128-byte parts: the leftover bytes first, then each full part in turn
                final int remainder = data.value.length % 128;
                final int loopCount = data.value.length / 128;

                if(remainder != 0) {
                    // The leftover part is written without waiting for its answer, so the first
                    // full part may be queued before it completes.
                    final byte[] dataPart = com.inuker.bluetooth.library.utils.ByteUtils.get(data.value, 0, remainder);
                    BluetoothClientManager.getClient().write(data.deviceId, UUID.fromString(data.serviceId), UUID.fromString(data.characteristicId), dataPart, new com.inuker.bluetooth.library.connect.response.BleWriteResponse() {
                        @Override
                        public void onResponse(int code) {

                            if(code == 0) {
                                // Each part the library acknowledges with 0 is passed to
                                // reportCharacteristicChange with the request's ids, so listeners
                                // see the written bytes as value changes.
                                reportCharacteristicChange(data.deviceId, data.serviceId, data.characteristicId, dataPart);
                            }
                        }
                    });
                }

                byte[] dataPart;

                for(int i = 0; i < loopCount; i++) {

                    // The offset skips the leftover part: full part i starts at i*128+remainder.
                    dataPart = com.inuker.bluetooth.library.utils.ByteUtils.get(
                            data.value,
                            i * 128 + remainder,
                            128);

                    // A final copy, so the anonymous callback captures this iteration's array.
                    final byte[] dataPart2 = dataPart;

                    // One latch per full part. The loop blocks in await until onResponse for this part
                    // runs, so full parts are sent one at a time and in order. The await is
                    // skipped when onResponse already ran before it.
                    final CountDownLatch doneSignal = new CountDownLatch(1);

                    BluetoothClientManager.getClient().write(data.deviceId, UUID.fromString(data.serviceId), UUID.fromString(data.characteristicId), dataPart, new com.inuker.bluetooth.library.connect.response.BleWriteResponse() {
                        @Override
                        public void onResponse(int code) {

                            // Counted down before the code check, so a failed write also releases
                            // the waiting loop.
                            doneSignal.countDown();

                            if(code == 0) {
                                reportCharacteristicChange(data.deviceId, data.serviceId, data.characteristicId, dataPart2);
                            }
                        }
                    });


                    try {
                        if(doneSignal.getCount() == 1) {
                            doneSignal.await();
                        }

                    } catch (InterruptedException e) {
                        // An interrupt ends the wait for this part, and the loop moves on to the
                        // next one.
                        e.printStackTrace();
                    }
                }

                // Sent whatever codes the parts returned; per-part results show up only as change
                // events.
                if(callback != null) {
                    callback.onSuccess(null);
                }

            }

            @Override
            public void onDenied() {
                if(callback != null) {
                    callback.onError(
                            10008, ResourceUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission)
                    );
                }
            }
        });



    }

    /**
     * Connects with retry and timeout options, stores the returned profile in connectedGatts, and
     * records the device id under pageId.
     */
    public void createBLEConnection(Context context, final String pageId, final CreateBLEConnectionData data, final ResultCallback2 callback) {

        if(!checkBleSupport(callback)) { return; }

        requestBluetoothPermissions(context, new PermissionCallback() {
            @Override
            public void onSuccess() {

                if(data == null || TextUtils.isEmpty(data.deviceId)) {
                    callback.onError(
                            10008, ResourceUtils.getString2(R.string.js_bridge_5)
                    );
                    return;
                }

                if(!BluetoothClientManager.getClient().isBleSupported()) {

                    callback.onError(
                            10009, ResourceUtils.getString2(R.string.js_bridge_bluetooth_le_no_support)
                    );

                    return;
                }


                // Registered before connecting, so the listener is in place for any state change
                // the attempt produces.
                BluetoothClientManager.getClient().registerConnectStatusListener(data.deviceId, connectionListener);


                // Connect retry count 3 with a 20000 ms timeout; service discovery retry count 3
                // with a 10000 ms timeout.
                com.inuker.bluetooth.library.connect.options.BleConnectOptions options = new com.inuker.bluetooth.library.connect.options.BleConnectOptions.Builder()
                        .setConnectRetry(3)
                        .setConnectTimeout(20000)
                        .setServiceDiscoverRetry(3)
                        .setServiceDiscoverTimeout(10000)
                        .build();

                BluetoothClientManager.getClient().connect(data.deviceId, options, new com.inuker.bluetooth.library.connect.response.BleConnectResponse() {
                    public void onConnectResponse(int code, com.inuker.bluetooth.library.model.BleGattProfile gatt) {

                        // deviceId was already checked as non-empty, so this branch is taken when
                        // no profile came back, and it answers 10003.
                        if(TextUtils.isEmpty(data.deviceId) || gatt == null) {

                            if(callback != null) {
                                callback.onError(
                                        10003, ""
                                );
                            }
                            return;
                        }

                        // The profile is stored whenever one is returned, before the code is
                        // checked, so a non-zero code still leaves an entry in connectedGatts.
                        connectedGatts.put(data.deviceId, gatt);

                        if(callback != null) {
                            // The choice between error and success is made only here, after the
                            // profile has been stored.
                            if(code != 0) {
                                callback.onError(
                                        10003, ""
                                );
                            } else {
                                callback.onSuccess(null);
                            }
                        }


                    }

                    @Override
                    public void onResponse(int code, Object response) {
                        onConnectResponse(code, (com.inuker.bluetooth.library.model.BleGattProfile) response);
                    }
                });


                // Posted to the main-thread handler right after connect is started, without
                // waiting for the result, so the device is recorded for the page whether or not
                // the connection succeeds. Running on one thread keeps the get-add-put on the
                // plain HashSet from interleaving.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty pageId records nothing.
                        if(TextUtils.isEmpty(pageId)) {
                            return;
                        }

                        Set<String> deviceIds = null;

                        // Reuses the page's existing set, so devices recorded earlier for that
                        // page are kept.
                        if(deviceIdsByPage.containsKey(pageId)) {
                            deviceIds = deviceIdsByPage.get(pageId);
                        }

                        if(deviceIds == null) {
                            deviceIds = new HashSet<>();
                        }


                        if(data != null && !TextUtils.isEmpty(data.deviceId)) {
                            deviceIds.add(data.deviceId);
                        }

                        // For a new set, put is needed; for an existing set, it stores the same
                        // object again.
                        deviceIdsByPage.put(pageId, deviceIds);
                    }
                });

            }

            @Override
            public void onDenied() {
                if(callback != null) {
                    callback.onError(
                            10008, ResourceUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission)
                    );
                }


            }
        });




    }



    /**
     * allowDuplicates and interval are stored before the permission request. They take effect even
     * if permission is denied, and they change a search already running, because onDeviceFounded
     * reads the fields on every sighting.
     */
    public void startBluetoothDiscovery(Context context, String[] services, boolean allowDuplicates, int interval, ResultCallback2 callback) {

        if(!checkBleSupport(callback)) { return; }

        this.allowDuplicates = allowDuplicates;
        this.reportIntervalSeconds = interval;


        requestBluetoothPermissions(context, new PermissionCallback() {
            @Override
            public void onDenied() {
                if(callback != null) {
                    callback.onError(
                            10008, ResourceUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission)
                    );
                }
            }

            @Override
            public void onSuccess() {

                com.inuker.bluetooth.library.search.SearchRequest request = new com.inuker.bluetooth.library.search.SearchRequest.Builder()
                        .searchBluetoothLeDevice(5000,1)
                        .build();

                BluetoothClientManager.getClient().search(request, new com.inuker.bluetooth.library.search.response.SearchResponse() {

                    @Override
                    public void onSearchStarted() {

                        Logger.i("BluetoothLEModel", "startBluetoothDiscovery || onSearchStarted");

                        // Searches share one state field, so a second search overwrites the state
                        // of the first.
                        discoveryState = DiscoveryState.DISCOVERING;

                        // Each new search starts from empty maps, so getBluetoothDevices lists
                        // only devices from the latest search.
                        scannedDevices.clear();
                        pendingDevices.clear();

                    }

                    @Override
                    public void onSearchStopped() {

                        Logger.i("BluetoothLEModel", "startBluetoothDiscovery || onSearchStopped");

                        // Stop and cancel both mark the search finished.
                        discoveryState = DiscoveryState.DISCOVER_FINISHED;

                    }

                    @Override
                    public void onSearchCanceled() {

                        Logger.i("BluetoothLEModel", "startBluetoothDiscovery || onSearchCanceled");

                        discoveryState = DiscoveryState.DISCOVER_FINISHED;

                    }

                    @Override
                    public void onDeviceFounded(com.inuker.bluetooth.library.search.SearchResult device) {

                        Logger.i("BluetoothLEModel", "startBluetoothDiscovery || onDeviceFounded || name:" + device.getName() + " | address:" + device.getAddress());

                        // Filtering comes first, so devices that fail the services filter are
                        // never stored in scannedDevices.
                        if(!advertisesService(device.scanRecord, services)) {
                            return;
                        }

                        // seen is read before the put, because the put below always makes the
                        // address present.
                        final boolean seen = scannedDevices.containsKey(device.device.getAddress());
                        final BluetoothDeviceDetail detail = new BluetoothDeviceDetail();
                        detail.device = device.device;
                        detail.RSSI = device.rssi;
                        detail.advertisData = device.scanRecord;
                        // The entry is replaced on every sighting, duplicates included, so the
                        // stored RSSI and record are always the latest ones.
                        scannedDevices.put(device.device.getAddress(), detail);

                        // With duplicates disallowed, only the first sighting of an address in
                        // this search is reported.
                        if(seen && !allowDuplicates) {
                            return;
                        }

                        // With 0, every reported sighting goes out at once.
                        if(reportIntervalSeconds == 0) {
                            final BluetoothDeviceData eventData = new BluetoothDeviceData();
                            eventData.mDeviceMap.put(device.device.getAddress(), detail);

                            // Without a page, the immediate path returns before reportDevices, so
                            // the JSON listener also misses this device.
                            if(pageRef == null || pageRef.get() == null) {
                                return;
                            }

                            JsEventManager.getInstance().onEvent(pageRef.get(), JsEvent.BLUETOOTH_DEVICE_FOUND, eventData);

                            reportDevices(eventData);
                        } else {

                            // batch the devices and report at most once per interval
                            pendingDevices.put(device.device.getAddress(), detail);

                            // pendingDevices is keyed by address, so repeated sightings within one
                            // interval collapse to one entry holding the latest data.
                            long now = System.currentTimeMillis();
                            // Any queued delayed flush is cancelled; this sighting either flushes
                            // now or schedules a fresh flush.
                            mHandler.removeMessages(2);

                            // Flushes now when a full interval has passed since the last delivery.
                            // With interval 2, a delivery at t=0, and sightings at 500 ms and 1500
                            // ms, the delayed flush is set for 2500 ms and then moved to 3500 ms.
                            // A sighting at 2100 ms then flushes every pending device at once.
                            if(now - lastReportTime >= reportIntervalSeconds * 1000 && pendingDevices.size() > 0) {
                                lastReportTime = now;
                                final BluetoothDeviceData eventData = new BluetoothDeviceData();

                                for(BluetoothDeviceDetail deviceDetail : pendingDevices.values()) {
                                    eventData.mDeviceMap.put(deviceDetail.device.getAddress(), deviceDetail);
                                }
                                // As in the handler, the batch is cleared before the page check,
                                // so with no page attached it is dropped.
                                pendingDevices.clear();

                                if(pageRef == null || pageRef.get() == null) {
                                    return;
                                }


                                JsEventManager.getInstance().onEvent(pageRef.get(), JsEvent.BLUETOOTH_DEVICE_FOUND, eventData);

                                reportDevices(eventData);


                            } else {
                                // The delay is the full interval counted from this sighting, not
                                // the time left. Steady sightings keep pushing the delayed flush
                                // back until one arrives after the interval has passed.
                                mHandler.sendEmptyMessageDelayed(2, reportIntervalSeconds * 1000);
                            }
                        }

                    }
                });

            }
        });

    }

    /**
     * Replaces any earlier listener, and passing null removes it. A non-null listener is
     * acknowledged at once with onSuccess(null), and later adapter changes reach it from the
     * constructor's state listener.
     */
    public void setAdapterStateCallback(ResultCallback2 callback) {
        this.adapterStateCallback = callback;

        if(callback != null) {
            callback.onSuccess(null);
        }
    }

    /**
     * Returns the live values view of the concurrent map, so it reflects later sightings and the
     * clear at the next search start.
     */
    public Collection<BluetoothDeviceDetail> getScannedDevices() {
        return scannedDevices.values();
    }

    /**
     * Calls disable on the platform adapter and answers success at once, without waiting for the
     * adapter to turn off. The resulting change arrives through the state listener.
     */
    public void disableBluetoothAdapter(Context context, final ResultCallback2 callback) {
        if(!checkBleSupport(callback)) { return; }

        requestBluetoothPermissions(context, new PermissionCallback() {
            @Override
            public void onDenied() {
                if(callback != null) {
                    callback.onError(
                            10008, ResourceUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission)
                    );
                }
            }

            @Override
            public void onSuccess() {

                getBluetoothAdapter().disable();

                if(callback != null) {
                    callback.onSuccess(null);
                }

            }
        });

    }

    /**
     * Same contract as setAdapterStateCallback. The listener receives every single or batched
     * report from reportDevices.
     */
    public void setDeviceFoundCallback(ResultCallback2 callback) {

        this.deviceFoundCallback = callback;

        if(callback != null) {
            callback.onSuccess(null);
        }



    }

    /**
     * discovering combines the platform adapter with the library search state through
     * isDiscovering. available comes from the platform adapter's isEnabled, whereas isAvailable
     * asks the client library instead.
     */
    public void getBluetoothAdapterState(Context context, final ResultCallback2 callback) {
        if(!checkBleSupport(callback)) { return; }

        requestBluetoothPermissions(context, new PermissionCallback() {
            @Override
            public void onDenied() {
                if(callback != null) {
                    callback.onError(
                            10008, ResourceUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission)
                    );
                }
            }

            @Override
            public void onSuccess() {

                final JSONObject resultData = new JSONObject();
                try {
                    resultData.put("discovering", isDiscovering());
                    // Reads the field directly; checkBleSupport has already set it to a non-null
                    // adapter on this path.
                    resultData.put("available", bluetoothAdapter.isEnabled());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(callback != null) {
                    callback.onSuccess(resultData);
                }
            }
        });


    }

    /**
     * Same contract as the other setters. The listener fires from connectionListener, only for
     * devices connected through createBLEConnection, and only while a page is attached.
     */
    public void setConnectionStateCallback(ResultCallback2 callback) {
        this.connectionStateCallback = callback;

        if(callback != null) {
            callback.onSuccess(null);
        }
    }


    /**
     * Asks the client library whether Bluetooth is on; the adapter-state listener puts this value
     * in its JSON.
     */
    public boolean isAvailable() {
        return BluetoothClientManager.getClient().isBluetoothOpened();
    }

    /**
     * True while the platform adapter reports discovery, or while a library search has started and
     * has not yet been marked finished.
     */
    public boolean isDiscovering() {

        return (getBluetoothAdapter() != null && getBluetoothAdapter().isDiscovering()) || discoveryState == DiscoveryState.DISCOVERING;
    }

    /**
     * Lists every device kept in scannedDevices for the current or last search, with its latest
     * RSSI and raw record.
     */
    public void getBluetoothDevices(Context context, final ResultCallback2 callback) {

        if(!checkBleSupport(callback)) { return; }

        requestBluetoothPermissions(context, new PermissionCallback() {
            @Override
            public void onDenied() {
                if(callback != null) {
                    callback.onError(
                            10008, ResourceUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission)
                    );
                }
            }

            @Override
            public void onSuccess() {

                final JSONObject resultData = new JSONObject();
                final JSONArray devices = new JSONArray();

                try{

                    JSONObject device;

                    for(BluetoothDeviceDetail bd : getScannedDevices()) {

                        device = new JSONObject();
                        device.put("name", bd.device.getName());
                        device.put("deviceId", bd.device.getAddress());

                        device.put("RSSI", bd.RSSI);
                        if(bd.advertisData != null) {
                            device.put("advertisData", new JSONArray(bd.advertisData));
                        }

                        devices.put(device);

                    }

                    resultData.put("devices", devices);

                    if(callback != null) {
                        callback.onSuccess(resultData);
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    if(callback != null) {
                        callback.onError(
                                10008, ""
                        );
                    }
                }


            }
        });


    }

    /**
     * Same contract as the other setters. It is fed by reportCharacteristicChange for
     * notifications and acknowledged write parts, and only while a page is attached.
     */
    public void setCharacteristicChangeCallback(ResultCallback2 callback) {
        this.characteristicChangeCallback = callback;

        if(callback != null) {
            callback.onSuccess(null);
        }
    }

    /**
     * Stops the library search and answers with the resulting adapter state.
     */
    public void stopBluetoothDiscovery(Context context, final ResultCallback2 callback) {

        if(!checkBleSupport(callback)) { return; }

        requestBluetoothPermissions(context, new PermissionCallback() {
            @Override
            public void onDenied() {
                if(callback != null) {
                    callback.onError(
                            10008, ResourceUtils.getString2(R.string.js_bridge_bluetooth_le_no_permission)
                    );
                }
            }

            @Override
            public void onSuccess() {

                if(getBluetoothAdapter() == null) {
                    if(callback != null) {
                        callback.onError(
                                10009, ResourceUtils.getString2(R.string.js_bridge_bluetooth_no_available)
                        );
                    }
                    return;
                }
                // onSearchStopped or onSearchCanceled also set DISCOVER_FINISHED whenever the
                // library calls them.
                BluetoothClientManager.getClient().stopSearch();

                // Marked finished at once instead of waiting for Mq, though isDiscovering can
                // still answer true while the platform adapter reports discovering. A missing
                // adapter is answered with 10002 by checkBleSupport before this point.
                discoveryState = DiscoveryState.DISCOVER_FINISHED;

                final JSONObject resultData = new JSONObject();
                try {
                    resultData.put("discovering", getBluetoothAdapter() != null && isDiscovering());
                    resultData.put("available", getBluetoothAdapter().isEnabled());

                    if(callback != null) {
                        callback.onSuccess(resultData);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    if(callback != null) {
                        callback.onError(
                                10008, ""
                        );
                    }

                }
            }
        });

    }

    /**
     * Same contract as the other setters: it stores the listener and acknowledges a non-null one
     * at once.
     */
    public void setBondStateCallback(ResultCallback2 callback) {
        this.bondStateCallback = callback;

        if(callback != null) {
            callback.onSuccess(null);
        }
    }

    /**
     * Library search state: DISCOVERY_NONE before any search in this process, DISCOVERING from
     * onSearchStarted until a stop, and DISCOVER_FINISHED after that.
     */
    private enum DiscoveryState {
        DISCOVERY_NONE,
        DISCOVERING,
        DISCOVER_FINISHED
    }

}
