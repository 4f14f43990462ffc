/*
 * Sends page events to handler classes through one lazily created instance that holds a table from
 * each JsEvent to a handler class. onEvent looks up the class, builds a new handler object by
 * reflection for every event, and passes it the host and payload. No handler object is kept
 * between events, so handlers carry no state from one call to the next. Exceptions thrown while
 * creating or running a handler are logged and swallowed, so the caller never sees them.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common;

import com.dornemex.xuntong.lightapp.runtime.sa.bridge.BridgeHost;
import com.dornemex.xuntong.lightapp.runtime.sa.handler.AnimationReadyHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.handler.AnimationStartHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.handler.AppBackHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.handler.AppearHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.handler.BackPressHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.handler.CardUpdateHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.handler.DisappearHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.handler.JsEventHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.handler.KeyboardChangeHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.handler.NetworkAvailableHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.handler.NetworkDisAvailableHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.handler.ScrollToNotifyHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.handler.TitleDoubleClickHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.handler.TopGuideTappedHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.handler.WebViewScrollChangeHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.handler.WorkBenchCommonAppChangeHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.handler.bluetooth.BleCharacteristicValueChangeHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.handler.bluetooth.BleConnectionStateChangeHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.handler.bluetooth.BluetoothConnectionStateChangeHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.handler.bluetooth.BluetoothDeviceFoundHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.handler.bluetooth.BluetoothStateChangeHandler;
import com.galvonex.log.Logger;
import com.galvonex.portal.js.event.PortalChangeEvent;
import com.galvonex.request.IProguardKeeper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class JsEventManager {


    /**
     * Event-to-handler-class table, filled once in the constructor and wrapped as synchronized so
     * concurrent calls do not corrupt the HashMap. An event with no entry here is ignored by
     * onEvent.
     */
    private Map<JsEvent, Class<? extends JsEventHandler>> eventHandlerMap;

    /**
     * The constructor is private, so the only instance is the one InstanceHolder builds. To
     * register a new event, add a put here; a second put for the same key replaces the earlier
     * class.
     */
    private JsEventManager() {

        eventHandlerMap = Collections.synchronizedMap(new HashMap<JsEvent, Class<? extends JsEventHandler>>());

        eventHandlerMap.put(JsEvent.APPEAR, AppearHandler.class);
        eventHandlerMap.put(JsEvent.DISAPPEAR, DisappearHandler.class);
        eventHandlerMap.put(JsEvent.ANIMATION_READY, AnimationReadyHandler.class);
        eventHandlerMap.put(JsEvent.ANIMATION_START, AnimationStartHandler.class);
        eventHandlerMap.put(JsEvent.NETWORK_AVAILABLE, NetworkAvailableHandler.class);
        eventHandlerMap.put(JsEvent.NETWORK_DIS_AVAILABLE, NetworkDisAvailableHandler.class);
        eventHandlerMap.put(JsEvent.CARD_UPDATE, CardUpdateHandler.class);
        eventHandlerMap.put(JsEvent.SCROLL_TO_NOTIFY, ScrollToNotifyHandler.class);
        eventHandlerMap.put(JsEvent.BACK_PRESS, BackPressHandler.class);
        eventHandlerMap.put(JsEvent.TOP_GUIDE_TAPPED, TopGuideTappedHandler.class);
        eventHandlerMap.put(JsEvent.APP_BACK, AppBackHandler.class);
        eventHandlerMap.put(JsEvent.BLUETOOTH_STATE_CHANGE, BluetoothStateChangeHandler.class);
        eventHandlerMap.put(JsEvent.BLUETOOTH_DEVICE_FOUND, BluetoothDeviceFoundHandler.class);
        eventHandlerMap.put(JsEvent.BLE_CONNECTION_STATE_CHANGE, BleConnectionStateChangeHandler.class);
        eventHandlerMap.put(JsEvent.BLE_CHARACTERISTIC_VALUE_CHANGE, BleCharacteristicValueChangeHandler.class);
        eventHandlerMap.put(JsEvent.BLUETOOTH_CONNECTION_STATE_CHANGE, BluetoothConnectionStateChangeHandler.class);
        eventHandlerMap.put(JsEvent.KEYBOARD_CHANGE, KeyboardChangeHandler.class);
        eventHandlerMap.put(JsEvent.TITLE_DOUBLE_CLICK, TitleDoubleClickHandler.class);
        eventHandlerMap.put(JsEvent.WEB_VIEW_SCROLL_CHANGE, WebViewScrollChangeHandler.class);
        eventHandlerMap.put(JsEvent.WORK_BENCH_COMMON_APP_CHANGE, WorkBenchCommonAppChangeHandler.class);
        eventHandlerMap.put(JsEvent.WORK_BENCH_PORTAL_CHANGE, PortalChangeEvent.class);
    }

    /**
     * Holder idiom: the JVM initialises this class, and so runs the constructor, only on the first
     * getInstance call, and class initialisation is thread-safe without explicit locking.
     */
    private static class InstanceHolder {
        private static final JsEventManager INSTANCE = new JsEventManager();
    }

    /**
     * Returns null for any event that has no entry in the table.
     */
    private Class<? extends JsEventHandler> getHandlerClass(JsEvent event) {
        return eventHandlerMap.get(event);
    }

    public static JsEventManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Example: onEvent(host, JsEvent.APPEAR, data) finds AppearHandler, calls its no-argument
     * constructor, calls handle(host, data) on the calling thread, then logs the simple class
     * name. An unmapped event only logs "cls null".
     */
    public void onEvent(BridgeHost host, JsEvent name, IProguardKeeper data) {
        Class<? extends JsEventHandler> cls = getHandlerClass(name);
        try {
            // A null name throws here, inside the try, so the final catch logs it instead of it
            // reaching the caller.
            Logger.i("JsEventManager", "onEvent: name = " + name.name());
            if (cls != null) {
                // newInstance needs an accessible no-argument constructor on the handler class;
                // otherwise InstantiationException or IllegalAccessException is thrown and logged
                // below.
                cls.newInstance().handle(host, data);
                Logger.i("JsEventManager", "onEvent: " + cls.getSimpleName());
            } else {
                Logger.i("JsEventManager", "onEvent: cls null");
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
            Logger.e("JsEventManager", e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Logger.e("JsEventManager", e.getMessage());
        } catch (com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException e) {
            e.printStackTrace();
            Logger.e("JsEventManager", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("JsEventManager", e.getMessage());
        }
    }
}
