package com.galvonex.networksdk.okhttp;

import android.text.TextUtils;

import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;

public final class NetworkConfig {

    private static String userAgent;

    /**
     * Caches the first non-empty user agent. An empty cache is re-queried on every call, and later
     * changes arrive only through refreshUserAgent.
     */
    public static String getUserAgent2() {
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = com.galvonex.networksdk.NetworkConfig.getInstance().getUserAgent();
        }
        return userAgent;
    }

    /**
     * Leaves the cached value unchanged when no runtime service is registered.
     */
    public static void refreshUserAgent() {
        IRuntimeService runtimeService = (IRuntimeService) ServiceLocator.getInstance().getService("runtime");
        if (runtimeService != null) {
            userAgent = runtimeService.userAgent();
        }
    }

}
