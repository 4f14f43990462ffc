package com.galvonex.utils;

import android.content.Context;

/**
 * Stand-in: the OAID (the advertising device id of Chinese handsets) is read through the vendors'
 * device-identifier service, which this build does not carry. Every device answers "not
 * supported", so DeviceIdManager falls back to its own random id.
 */
public final class OaidFetcher {

    public interface OaidCallback {
        void onResult(boolean isSupport, String oaid);
    }

    private OaidFetcher() {
    }

    public static void fetchOaid(Context context, OaidCallback callback) {
        if (callback != null) {
            callback.onResult(false, null);
        }
    }
}
