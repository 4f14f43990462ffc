package com.galvonex.hpplay.listener;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.List;

/**
 * Result of a device search, on the main thread.
 */
public interface BrowseCallback {

    /**
     * The receivers found so far (never null, may be empty).
     */
    void onSuccess(List<LelinkServiceInfo> services);

    void onFailure();
}
