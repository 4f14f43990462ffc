/*
 * Static cache of the user agent and host used on the OkHttp side. getUserAgent fills the user
 * agent from the networksdk NetworkConfig singleton whenever the cached value is empty, and the
 * refresh methods overwrite either value from the runtime service when one is registered. host is
 * only assigned by refreshHost, so getHost returns null until that has run with a runtime service
 * present.
 */
package com.galvonex.networksdk.okhttp;

import android.text.TextUtils;

import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;

public final class NetworkConfig {

    private static String userAgent;
    private static String host;

    public static String getUserAgent2() {
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = com.galvonex.networksdk.NetworkConfig.getInstance().getUserAgent();
        }
        return userAgent;
    }

    public static String getUserAgent() {
        return getUserAgent2();
    }

    /**
     * The server host last read by refreshHost.
     */
    public static String getHost() {
        return host;
    }

    /**
     * Re-reads the server host from the runtime service; unchanged when none is registered.
     */
    public static void refreshHost() {
        IRuntimeService runtimeService = (IRuntimeService) ServiceLocator.getInstance().getService("runtime");
        if (runtimeService != null) {
            host = runtimeService.host();
        }
    }

    public static void refreshUserAgent() {
        IRuntimeService runtimeService = (IRuntimeService) ServiceLocator.getInstance().getService("runtime");
        if (runtimeService != null) {
            userAgent = runtimeService.userAgent();
        }
    }

}
