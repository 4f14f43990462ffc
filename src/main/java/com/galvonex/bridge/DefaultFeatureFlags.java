/*
 * Feature-flag implementation whose isEnabled always returns false, so the flag stays off.
 */
package com.galvonex.bridge;

import com.vendor.sdk.config.FeatureFlags;

public class DefaultFeatureFlags implements FeatureFlags {
    @Override
    public boolean isEnabled() {
        return false;
    }
}
