/*
 * Pair of a device and a connected flag, posted through LiveData. A null device with false means
 * no device is selected, and the adapter then clears its highlight and accepts taps again.
 */
package com.galvonex.cast.home;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public class DeviceConnectionState {
    private LelinkServiceInfo lelinkServiceInfo;
    private boolean isConnected;

    public DeviceConnectionState(LelinkServiceInfo lelinkServiceInfo,
            boolean isConnected) {
        this.lelinkServiceInfo = lelinkServiceInfo;
        this.isConnected = isConnected;
    }

    public LelinkServiceInfo getLelinkServiceInfo() {
        return lelinkServiceInfo;
    }

    public boolean isConnected() {
        return isConnected;
    }
}
