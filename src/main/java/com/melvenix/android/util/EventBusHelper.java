package com.melvenix.android.util;

/**
 * The names some screens use for the app's one Otto bus ({@link BusProvider}); handlers
 * registered here and there receive the same events.
 */
public final class EventBusHelper {

    private EventBusHelper() {
    }

    public static BusProvider.MainThreadBus getInstance() {
        return BusProvider.getBus();
    }

    public static BusProvider.MainThreadBus getBus() {
        return BusProvider.getBus();
    }

    public static void register(Object subscriber) {
        BusProvider.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        BusProvider.unregister(subscriber);
    }

    public static void post(Object event) {
        BusProvider.post(event);
    }

    public static void postOnMain(Object event) {
        BusProvider.postOnMain(event);
    }
}
