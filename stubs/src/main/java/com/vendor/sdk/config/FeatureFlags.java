/*
 * Stand-in for the task SDK's feature-flag contract (not served by any registry): the flag set
 * the app hands to DispatcherProvider.init.
 */
package com.vendor.sdk.config;

public interface FeatureFlags {

    boolean isEnabled();
}
