package com.hpplay.sdk.source.browse.api;

import java.util.List;

/**
 * Stand-in for the Lebo casting SDK's device-search callback.
 */
public interface IBrowseListener {
    void onBrowse(int resultCode, List<LelinkServiceInfo> list);
}
