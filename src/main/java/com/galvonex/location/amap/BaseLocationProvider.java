package com.galvonex.location.amap;

import com.galvonex.location.data.YZJLocation;
import com.galvonex.location.data.config.LocationConfig;

/**
 * Base of the SDK providers that keep one client for single and one for continuous requests: it
 * stores the request's config, reads the options the client is built from, and hands results and
 * failures on to the listeners of {@link BaseLocationManager}.
 */
public abstract class BaseLocationProvider extends BaseLocationManager {

    void prepareOnce(LocationConfig config) {
        setOnceConfig(config);
    }

    /**
     * Stores the continuous config and sizes the watchdog from its interval.
     */
    void prepareContinuous(LocationConfig config) {
        setContinuousConfig(config);
        ensureTimer();
    }

    /**
     * Forgets the last continuous result time, so the first result of a new run is not throttled.
     */
    void clearContinuousState() {
        resetTimer();
    }

    int getContinuousInterval(LocationConfig config) {
        return getScanSpan(config);
    }

    /**
     * Offline mode works without address resolution, so results then come without address fields.
     */
    boolean isOnceNeedAddress() {
        return isOnceOfflineEnabled();
    }

    boolean isContinuousNeedAddress() {
        return isContinuousOfflineEnabled();
    }

    /**
     * A request that accepts low accuracy also trusts the less reliable fixes.
     */
    boolean isOnceGpsTrusted() {
        return isOnceLowAccuracy();
    }

    boolean isContinuousGpsTrusted() {
        return isContinuousLowAccuracy();
    }

    /**
     * GPS-only requests locate with the device sensors alone.
     */
    boolean isOnceDeviceSensors() {
        return isOnceOnlyGps();
    }

    boolean isContinuousDeviceSensors() {
        return isContinuousOnlyGps();
    }

    void onceSuccess(YZJLocation location) {
        onOnceLocation(location);
    }

    void onceFailed(int errorCode, String errorMessage) {
        notifyOnceError(errorCode, errorMessage);
    }

    void continuousSuccess(YZJLocation location) {
        onContinuousLocation(location);
    }

    void continuousFailed(int errorCode, String errorMessage) {
        notifyContinuousError(errorCode, errorMessage);
    }
}
