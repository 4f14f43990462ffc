/*
 * Keeps a process-wide singleton that picks which location provider to use and relays log
 * messages, status and results to one optional LocationCallback. Type 1 sends requests to the AMap
 * provider and any other value sends them to the Baidu manager. currentLocator resolves this again
 * on every call and hands the provider the shared LocationValidator, which also serves the cached
 * locations. Once and continuous requests first run selectLocationType, so the provider matches
 * the config, while setLocationType resets the previously active provider before switching. Each
 * forward to the callback is skipped when no callback is bound.
 */
package com.galvonex.location;

import com.galvonex.log.Logger;
import com.galvonex.location.amap.AMapLocationProvider;
import com.galvonex.location.amap.BaiduLocationManager;
import com.galvonex.location.amap.BaseLocationManager;
import com.galvonex.location.base.LocationCallback;
import com.galvonex.location.convert.LocationHelper;
import com.galvonex.location.core.LocationValidator;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.location.data.config.LocationConfig;
import com.galvonex.location.listener.ContinuousLocationListener;
import com.galvonex.location.listener.OnceLocationListener;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 全局定位类
 */

public class LocationLog {

    private static volatile LocationLog instance;
    private static final Object LOCK = new Object();

    /**
     * Every provider gets this one validator through setLocator, so getLastOnceLocation and
     * getLastContinuousLocation read the same object whichever provider produced the result.
     */
    private final LocationValidator locator = new LocationValidator();
    private final AtomicInteger locationType = new AtomicInteger(2);

    //全局回调，用于日志监听
    private LocationCallback callback;

    private LocationLog() {
        // No callback can be bound yet at construction, so this resolves to 2 here, and a later
        // setCallback does not run it again.
        locationType.set(defaultLocationType());
    }

    public static void dispatchCallback(int locationType, String locationTypeMessage, boolean isUseSuccessfully
            , YZJLocation location, int errorCode, String errorMessage) {
        getInstance().forwardCallback(locationType, locationTypeMessage, isUseSuccessfully, location, errorCode
                , errorMessage);
    }

    public static void setCallback(LocationCallback callback) {
        getInstance().bindCallback(callback);
    }

    /**
     * Resolution order is a positive thirdLocType from the config, then a positive type from the
     * callback, then 2, and a result of 3 is mapped to 2. For example, a config with thirdLocType
     * 3 ends as 2 (Baidu), and a null config with a callback returning 1 ends as 1 (AMap). Unlike
     * setLocationType, this does not reset the previous provider.
     */
    private void selectLocationType(LocationConfig config) {

        int locationType = 0;
        if (config != null) {
            if (config.getThirdLocType() > 0) {
                locationType = config.getThirdLocType();
            }
        }

        if (locationType == 0) {
            locationType = defaultLocationType();
        }

        if (locationType == 3) {
            locationType = 2;
        }

        this.locationType.set(locationType);

        forwardLog("--定位选择:" + LocationHelper.getProviderName(locationType));

        // The chosen type is reported through the callback's onLocationStop.
        notifyLocationTypeChanged(locationType);
    }

    private void forwardCallback(int locationType, String locationTypeMessage, boolean isUseSuccessfully
            , YZJLocation location, int errorCode, String errorMessage) {
        if (callback != null) {
            callback.onLocationResult(locationType, locationTypeMessage, isUseSuccessfully, location, errorCode
                    , errorMessage);
        }

    }

    private void bindCallback(LocationCallback callback) {
        this.callback = callback;
    }

    public static LocationLog getInstance() {

        // Double-checked locking: the volatile field lets this unsynchronized check see a fully
        // built instance, and the second check under LOCK keeps two threads from both creating
        // one.
        if (instance == null) {

            synchronized (LOCK) {

                if (instance == null) {

                    instance = new LocationLog();
                }
            }
        }

        return instance;
    }

    /**
     * 当前使用的定位类型
     */
    public static int getLocationType() {

        return getInstance().locationType.get();
    }

    /**
     * SDK版本
     */
    public static String getSdkVersion() {

        return getInstance().currentLocator().getProviderVersion();
    }

    /**
     * The choice is made again on every call, so a type change takes effect on the next request.
     * The singleton provider comes back with this class's validator attached.
     */
    private BaseLocationManager currentLocator() {

        BaseLocationManager locatorSDK;
        if (locationType.get() == 1) {

            locatorSDK = AMapLocationProvider.getInstance().setLocator(locator);
        } else {

            locatorSDK = BaiduLocationManager.getInstance().setLocator(locator);
        }
        return locatorSDK;
    }

    /**
     * The callback's type is used only when it is positive; zero, a negative value or no callback
     * falls back to 2.
     */
    private int defaultLocationType() {
        if (callback != null) {
            if (callback.getLocationType() > 0) {
                return callback.getLocationType();
            }
        }

        return 2;
    }

    private void forwardParams(int offlineEnable, int minDistance) {
        if (callback != null) {
            callback.onLocationStatus(offlineEnable, minDistance);
        }

    }

    public static void setParams(int offlineEnable, int minDistance) {
        getInstance().forwardParams(offlineEnable, minDistance);
    }

    public static void setLocationType(int type) {

        LocationLog locationLog = getInstance();
        // The reset runs before the type is updated, so currentLocator still returns the old
        // provider, and that provider has its continuous listeners cleared and its locating
        // stopped. Passing the type already in use skips the reset.
        if (locationLog.locationType.get() != type) {

            locationLog.reset();
        }

        locationLog.locationType.set(type);

        // The new type is reported through the callback's onLocationError.
        locationLog.forwardLocationType(type);
    }

    private void forwardLocationType(int type) {
        if (callback != null) {
            callback.onLocationError(type);
        }
    }

    private void notifyLocationTypeChanged(int locationType) {

        if (callback != null) {
            callback.onLocationStop(locationType);
        }
    }

    private void reset() {

        Logger.d("YZJ_LBS", "location manager onRelease: >>> ");

        BaseLocationManager locator = currentLocator();
        if (locator != null) {

            // Removing CLOSE_ALL empties the listener map, which makes the provider release its
            // watchdog and stop continuous locating.
            locator.removeContinuousListener("CLOSE_ALL");
            locator.stopLocating();
        }
    }

    /**
     * Logs an SDK error code (type 1 AMap, 2 Baidu) to the location log.
     */
    public static void logErrorCode(int locationType, int errorCode) {
        getInstance().forwardLog(LocationHelper.getProviderName(locationType) + ":定位错误码 " + errorCode);
    }

    /**
     * 日志
     */
    private void forwardLog(String message) {

        if (callback != null) {
            callback.onLocationMessage(message);
        }
    }

    /**
     * 实现单次定位
     */
    public void requestOnceLocation(LocationConfig config, OnceLocationListener onceLocationListener) {

        // This must run first so the request goes to the provider chosen from this config.
        selectLocationType(config);

        currentLocator().requestOnceLocation(config, onceLocationListener);
    }

    public void requestOnceLocation(OnceLocationListener onceLocationListener) {

        requestOnceLocation(LocationConfig.getDefaultOnce(), onceLocationListener);
    }

    /**
     * 实现持续定位
     */
    public void requestContinuousLocation(String locName, LocationConfig config,
                                          ContinuousLocationListener locationListener) {

        selectLocationType(config);

        currentLocator().requestContinuousLocation(locName, config, locationListener);
    }

    public void stopLocating() {

        // On the base manager this stops only once locating; continuous locating ends through
        // releaseAll or stopContinuousListener.
        currentLocator().stopLocating();
    }

    /**
     * 取单次定位的缓存
     */
    public YZJLocation getLastOnceLocation() {

        // Read from the shared validator rather than from the provider.
        return locator.getLastValidLocation();
    }

    /**
     * 取持续定位的缓存
     */
    public YZJLocation getLastContinuousLocation() {

        return locator.getCurrentLocation();
    }

    public void releaseAll() {

        // CLOSE_ALL empties every continuous listener, which also releases the watchdog and stops
        // continuous locating; stopLocating then ends any pending once request.
        currentLocator().removeContinuousListener("CLOSE_ALL");
        currentLocator().stopLocating();
    }

    public void stopContinuousListener(String locName) {

        // When this removes the last listener, the provider also stops continuous locating.
        currentLocator().removeContinuousListener(locName);
    }
}
