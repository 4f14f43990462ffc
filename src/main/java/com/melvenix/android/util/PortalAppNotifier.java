package com.melvenix.android.util;

/**
 * Tells the screens that show the user's apps that the stored app list changed (a
 * {@link PortalAppsChangedEvent} on the app's bus, delivered on the main thread).
 */
public final class PortalAppNotifier {

    /** Posted when a fresh list of the user's apps was stored. */
    public static final class PortalAppsChangedEvent {
    }

    private PortalAppNotifier() {
    }

    public static void notifyChanged() {
        BusProvider.postOnMain(new PortalAppsChangedEvent());
    }
}
