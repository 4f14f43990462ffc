/*
 * Holds the part of location handling that does not depend on the provider: once listeners in a
 * list, named continuous listeners in a map, the stored once and continuous configs, the shared
 * validator and a ContinuousLocator watchdog. The public request methods register a listener and
 * then call the subclass's requestOnce or requestContinuous. The subclass feeds results back
 * through onOnceLocation, onContinuousLocation and the two error methods. Once results are
 * validated, delivered to a snapshot of the list, and the list is cleared; continuous results are
 * throttled, validated and delivered to every map entry without removing any. The watchdog calls
 * onTimeout for a stalled name, which requests that name again, and removing the last continuous
 * listener releases the watchdog and stops continuous locating.
 */
package com.galvonex.location.amap;

import android.text.TextUtils;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.log.Logger;
import com.galvonex.location.amap.provider.LocationProvider2;
import com.galvonex.location.convert.LocationHelper;
import com.galvonex.location.core.ContinuousLocator;
import com.galvonex.location.core.LocationValidator;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.location.data.config.LocationConfig;
import com.galvonex.location.listener.ContinuousLocationListener;
import com.galvonex.location.listener.OnceLocationListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 统一公共方法相关
 */

public abstract class BaseLocationManager implements LocationProvider2, ContinuousLocator.Callback2 {

    /**
     * This lock is static, so every subclass instance shares it. It guards the continuous listener
     * map and the timeout restart, while the once list is guarded by the instance monitor.
     */
    private static final Object LOCK = new Object();
    private LocationValidator locator;
    private LocationConfig onceConfig;
    private LocationConfig continuousConfig;

    private ContinuousLocator timer;

    /**
     * Created lazily by its getter.
     */
    private List<OnceLocationListener> onceListeners;
    private Map<String, ContinuousLocationListener> continuousListeners;

    BaseLocationManager() {
    }

    private void releaseTimer() {

        if (timer != null) {

            timer.onRelease();
        }
    }

    void resetTimer() {

        if (timer != null) {

            timer.resetLastTime();
        }
    }

    /**
     * Asks the watchdog using the current scan span; with no watchdog or no continuous config,
     * nothing is throttled.
     */
    private boolean isThrottled() {

        if (timer != null && getContinuousConfig() != null) {

            int span = getScanSpan(getContinuousConfig());
            return timer.isThrottled(span);
        }

        return false;
    }

    private LocationConfig getOnceConfig() {
        return onceConfig;
    }

    private LocationConfig getContinuousConfig() {
        return continuousConfig;
    }

    /**
     * Passes the watchdog the current set of listener names after each request and each delivered
     * result or error.
     */
    private void watchKeys(Map<String, ContinuousLocationListener> continuousListeners) {

        if (timer != null) {

            timer.restartTags(continuousListeners.keySet());
        }
    }

    private void unwatchKey(String key) {

        if (timer != null) {

            timer.unwatch(key);
        }
    }

    /**
     * Each once listener gets at most one callback; the list is cleared before delivery, so a new
     * once request must register again.
     */
    synchronized void notifyOnceError(int errorCode, String errorMessage) {

        // Copying and then clearing means a listener that registers a new once request from inside
        // its callback lands in the emptied list, so it is neither iterated here nor cleared.
        List<OnceLocationListener> listeners = new ArrayList<>(getOnceListeners());
        getOnceListeners().clear();

        if (!ResourceUtils.isEmpty(listeners)) {

            // Once locating is stopped only when some listener was waiting.
            stopLocating();
        }

        if (!ResourceUtils.isEmpty(listeners)) {

            for (OnceLocationListener l : listeners) {
                if (l != null) {

                    l.onError(getProviderType(), getOnceConfig(), errorCode, errorMessage);
                }
            }
        }
    }

    /**
     * 持续定位错误通知
     * 持续定位过程中，响应频率过快时直接拦截
     */
    synchronized void notifyContinuousError(int errorCode, String errorMessage) {

        // A throttled error is only logged and never delivered.
        if (isThrottled()) {

            int locationType = getProviderType();
            Logger.d("YZJ_LBS", LocationHelper.getProviderName(locationType) + ":持续定位的响应频率过快，已拦截.");

        } else {

            // Errors go to every listener, and no listener is removed from the map.
            Map<String, ContinuousLocationListener> listeners = getContinuousListeners();
            //任务Id跟踪看门狗
            watchKeys(listeners);

            Collection<ContinuousLocationListener> locationListeners = listeners.values();

            if (!ResourceUtils.isEmpty(locationListeners)) {

                for (ContinuousLocationListener l : locationListeners) {
                    if (l != null) {

                        l.onError(getProviderType(), getContinuousConfig(), errorCode, errorMessage);
                    }
                }
            }
        }
    }

    public BaseLocationManager setLocator(LocationValidator locator) {

        this.locator = locator;
        return this;
    }

    /**
     * 实现单次定位
     */
    public void requestOnceLocation(LocationConfig config, OnceLocationListener locationListener) {

        // Added under the instance monitor that the synchronized delivery methods hold, so the add
        // cannot interleave with their copy-and-clear.
        synchronized (this) {
            getOnceListeners().add(locationListener);
        }

        requestOnce(config);

        Logger.f("LocationManager", "requestOnceLocation.");
    }

    /**
     * 实现持续定位
     */
    public void requestContinuousLocation(String locName, LocationConfig config, ContinuousLocationListener locationListener) {

        synchronized (LOCK) {

            // Reusing a name replaces the listener previously stored under that name.
            getContinuousListeners().put(locName, locationListener);
        }

        // The watchdog's last time is reset before the client is restarted.
        resetTimer();

        requestContinuous(config);
        //任务Id跟踪看门狗
        watchKeys(getContinuousListeners());

        Logger.f("LocationManager", "requestContinuousLocation.");
    }

    synchronized void setOnceConfig(LocationConfig config) {
        if (config == null) {

            config = LocationConfig.getDefaultOnce();
        }

        onceConfig = config;
    }

    /**
     * Only the once client is stopped; continuous locating stops in removeContinuousListener once
     * the map is empty.
     */
    public void stopLocating() {


        stopOnceLocation();
    }

    /**
     * 创建看门狗并取期望时间值
     */
    void ensureTimer() {

        // The timeout is 15 s, or 30 s for GPS-only, raised to twice the locating interval when
        // that is larger. For example, an interval of 20000 ms gives max(40000, 15000) = 40000 ms,
        // and a GPS-only config with 5000 ms gives max(10000, 30000) = 30000 ms. The continuous
        // config must already be set.
        int timeout = 15 * 1000;

        int scanSpan = getContinuousConfig().getLocatingInterval();

        if (isContinuousOnlyGps()) {

            timeout = 30 * 1000;
        }

        //放宽两倍时间
        timeout = Math.max(scanSpan * 2, timeout);

        // The watchdog is created on first use; later calls only update its timeout.
        if (this.timer == null) {

            this.timer = new ContinuousLocator(timeout, this);

        } else {

            this.timer.setTimeOut(timeout);
        }
    }

    public List<OnceLocationListener> getOnceListeners() {

        if (onceListeners == null) {

            onceListeners = new ArrayList<>();
        }

        return onceListeners;
    }

    public Map<String, ContinuousLocationListener> getContinuousListeners() {

        if (continuousListeners == null) {

            // A concurrent map, so delivery can iterate the values while names are added or
            // removed under LOCK.
            continuousListeners = new ConcurrentHashMap<>();
        }

        return continuousListeners;
    }

    boolean isOnceOnlyGps() {

        return getOnceConfig() != null && getOnceConfig().isOnlyGps();
    }

    boolean isContinuousOnlyGps() {

        return getContinuousConfig() != null && getContinuousConfig().isOnlyGps();
    }

    boolean isOnceOfflineEnabled() {

        return getOnceConfig() != null && getOnceConfig().isEnableOffline();
    }

    boolean isContinuousOfflineEnabled() {

        return getContinuousConfig() != null && getContinuousConfig().isEnableOffline();
    }

    boolean isOnceLowAccuracy() {

        return getOnceConfig() != null && getOnceConfig().isEnableLowAccuracy();
    }

    boolean isContinuousLowAccuracy() {

        return getContinuousConfig() != null && getContinuousConfig().isEnableLowAccuracy();
    }

    synchronized void setContinuousConfig(LocationConfig config) {


        if (config == null) {

            config = LocationConfig.getDefaultContinuous();
        }


        continuousConfig = config;
    }

    /**
     * 持续定位间隔
     */
    int getScanSpan(LocationConfig config) {

        // Defaults to 3000 ms for a null config and is capped at 60000 ms. For example, an
        // interval of 90000 gives 60000 and 10000 stays 10000; values under the cap, zero
        // included, pass through unchanged.
        int scanSpan = 3 * 1000;
        if (config != null) {

            scanSpan = config.getLocatingInterval();
        }

        return Math.min(60 * 1000, scanSpan);
    }

    /**
     * 单次定位结果回调
     */
    synchronized void onOnceLocation(YZJLocation location) {

        if (locator != null) {

            // Status 1 is accepted, and status 4 only when the config enables low accuracy.
            // Anything else becomes error -2 with the status text, which also clears the once
            // listeners. Without a validator every location is accepted.
            int locateStatus = locator.validate(location, getOnceConfig());

            boolean usable = isOnceLowAccuracy();

            if (locateStatus != 1 && !(usable && locateStatus == 4)) {

                String locateStatusText = LocationHelper.getLocateStatusText(locateStatus, location);

                notifyOnceError(-2, locateStatusText);
                return;
            }
        }

        // The same snapshot-then-clear as in notifyOnceError, so each once listener receives at
        // most one callback.
        List<OnceLocationListener> listeners = new ArrayList<>(getOnceListeners());
        getOnceListeners().clear();

        if (!ResourceUtils.isEmpty(listeners)) {

            stopLocating();
        }

        if (!ResourceUtils.isEmpty(listeners)) {

            for (OnceLocationListener l : listeners) {

                if (l != null) {

                    l.onReceivedOnceLocation(getProviderType(), getOnceConfig(), location);
                }
            }
        }
    }

    /**
     * 持续定位结果回调
     */
    synchronized void onContinuousLocation(YZJLocation location) {

        // Throttling is checked before validation, so a result that arrives too often is dropped
        // without any error callback.
        if (isThrottled()) {

            int locationType = getProviderType();
            Logger.d("YZJ_LBS", LocationHelper.getProviderName(locationType) + ":持续定位的响应频率过快，已拦截.");
            return;
        }

        if (locator != null) {

            // The same acceptance rule as for once results, using the continuous config. A
            // rejection goes through notifyContinuousError, so the error itself may be throttled.
            int status = locator.validate(location, getContinuousConfig());

            boolean usable = isContinuousLowAccuracy();

            if (status != 1 && !(usable && status == 4)) {

                String locateStatusText = LocationHelper.getLocateStatusText(status, location);
                notifyContinuousError(-2, locateStatusText);
                return;
            }
        }

        Map<String, ContinuousLocationListener> listeners = getContinuousListeners();

        //任务Id跟踪看门狗
        watchKeys(listeners);

        Collection<ContinuousLocationListener> locationListeners = listeners.values();

        if (!ResourceUtils.isEmpty(locationListeners)) {

            for (ContinuousLocationListener l : locationListeners) {
                if (l != null) {

                    l.onReceivedContinuousLocation(getProviderType(), getContinuousConfig(), location);
                }
            }
        }
    }


    /**
     * Called by the watchdog with a stalled name. Unless throttled, the listener first gets error
     * 10000, and then the same name, config and listener are requested again, which resets the
     * watchdog and restarts the client. The lock on LOCK taken again inside
     * requestContinuousLocation is reentrant on this thread. Empty or unknown names are ignored.
     */
    @Override
    public void onTimeout(String locName) {

        synchronized (LOCK) {

            if (!TextUtils.isEmpty(locName)) {

                Logger.d("YZJ_LBS", "reset sdk for continuous loc timeout:" + locName);

                Map<String, ContinuousLocationListener> listeners = getContinuousListeners();

                if (listeners.size() > 0 && listeners.containsKey(locName)) {

                    ContinuousLocationListener l = listeners.get(locName);

                    if (l != null) {

                        //如果是因为频率过快导致的错误，不对外通知
                        if (!isThrottled()) {

                            l.onError(getProviderType(), getContinuousConfig(), 10000, "timeout reset");
                        }

                        requestContinuousLocation(locName, getContinuousConfig(), l);
                        Logger.d("YZJ_LBS", "requestContinuousLocation reset:" + locName);
                    }
                }
            }
        }
    }

    public void removeContinuousListener(String locName) {

        synchronized (LOCK) {

            if (!TextUtils.isEmpty(locName)) {

                Map<String, ContinuousLocationListener> listeners = getContinuousListeners();


                // CLOSE_ALL empties the map, so the lookup below finds nothing and no single name
                // is unwatched; the size check at the end then releases the watchdog.
                if (TextUtils.equals(locName, "CLOSE_ALL")) {

                    listeners.clear();
                }

                if (listeners.size() > 0 && listeners.containsKey(locName)) {

                    listeners.remove(locName);

                    //不观察已经取消的任务
                    unwatchKey(locName);
                }
            }
        }

        // This check runs even for an empty name or a name that is not present, so any call that
        // leaves no listeners releases the watchdog and stops continuous locating.
        if (getContinuousListeners().size() <= 0) {

            //看门狗释放
            releaseTimer();

            stopContinuousLocation();
        }

    }
}
