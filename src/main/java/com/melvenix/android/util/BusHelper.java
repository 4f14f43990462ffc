package com.melvenix.android.util;

/**
 * The name part of the code uses for {@link BusProvider} (the app's one event bus).
 */
public class BusHelper extends BusProvider {
    private BusHelper() {
    }
}
