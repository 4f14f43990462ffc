/*
 * Wraps the AMap location SDK behind the inherited provider base, using two lazily created
 * clients: one for single fixes and one for continuous updates, each with its own listener.
 * requestOnce and requestContinuous build a fresh option set, re-register that client's listener,
 * then stop and start the client. Results arrive in the listeners, which accept a fix only when
 * the error code is 0 and the source type and trust level pass the checks below. Accepted fixes
 * are converted with AMapLocationConverter and reported through inherited success hooks; every
 * other outcome goes to the failure hooks. The provider itself is a lazily created singleton.
 */
package com.galvonex.location.amap;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.location.convert.AMapLocationConverter;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.location.data.config.LocationConfig;

public class AMapLocationProvider extends BaseLocationProvider {
    /**
     * volatile is what makes the double-checked locking in getInstance correct, so a thread that
     * skips the lock never sees a half-built instance.
     */
    private static volatile AMapLocationProvider sInstance;
    private static final Object sLock = new Object();

    /**
     * Both clients stay null until their first request and are then reused, so calling a stop
     * method before any request does nothing.
     */
    private AMapLocationClient onceClient;
    private AMapLocationClient continuousClient;

    /**
     * The null check is repeated inside the lock so two threads racing past the outer check still
     * create only one instance.
     */
    public static AMapLocationProvider getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new AMapLocationProvider();
                }
            }
        }
        return sInstance;
    }

    @Override
    public int getProviderType() {
        // This is the same provider value that AMapLocationConverter passes to LocationLog when it
        // logs AMap error codes.
        return 1;
    }

    @Override
    public String getProviderVersion() {
        return "5.2.0";
    }

    @Override
    public void stopOnceLocation() {
        if (onceClient != null) {
            onceClient.unRegisterLocationListener(onceListener);
            onceClient.stopLocation();
        }
    }

    @Override
    public void stopContinuousLocation() {
        if (continuousClient != null) {
            continuousClient.unRegisterLocationListener(continuousListener);
            continuousClient.stopLocation();
        }
    }

    @Override
    public void requestOnce(LocationConfig config) {
        startOnce(config);
    }

    @Override
    public void requestContinuous(LocationConfig config) {
        startContinuous(config);
    }

    /**
     * 单次定位监听：定位成功且结果可信时回调成功，其他一律失败
     */
    AMapLocationListener onceListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // A null fix is reported with -2 in the slot where a real failure passes the source
            // type.
            if (location == null) {
                onceFailed(-2, "高德:单次定位失败，location == null");
                return;
            }

            int locationType = location.getLocationType();               // 来源类型
            int errorCode = location.getErrorCode();                 // 定位结果
            int trustedLevel = location.getTrustedLevel();              // 可靠性，用来判断是否可信
            boolean isOnceNeedAddress = isOnceNeedAddress();
            boolean isOnceLocationGpsFirst = isOnceGpsTrusted();

            // Address fields are copied only when isOnceNeedAddress() is false, and then only the
            // wider type set can succeed; when it is true, any source type with an allowed trust
            // level succeeds, without address fields. Example: type 4, trust 3, GPS-trusted flag
            // set passes the first branch because 4 is in the wider set and 3 <= 3.
            if (errorCode == 0) {
                // 定位「成功」，判断是否进行地址解析
                if (isContinuousLocationValid(locationType, trustedLevel, isOnceLocationGpsFirst)) {
                    YZJLocation onceLoc = AMapLocationConverter.fromAMap(location, !isOnceNeedAddress);
                    onceSuccess(onceLoc);
                    return;
                } else if (isOnceNeedAddress && isTrustedLevelAllowed(isOnceLocationGpsFirst, trustedLevel)) {
                    YZJLocation onceLoc = AMapLocationConverter.fromAMap(location, false);
                    onceSuccess(onceLoc);
                    return;
                }
            }

            // A fix rejected with error code 0 also ends up here, and the converter has no entry
            // for 0, so it returns its unknown-error text; note that the type is passed, not the
            // error code.
            String message = AMapLocationConverter.aMapErrorMessage(errorCode);
            onceFailed(locationType, message);
        }
    };

    /**
     * 持续定位监听：定位成功且结果可信时回调成功，其他一律失败
     */
    AMapLocationListener continuousListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location == null) {
                continuousFailed(-2, "高德:持续定位失败，location == null");
                return;
            }

            int locationType = location.getLocationType();                        // 来源类型
            int errorCode = location.getErrorCode();                           // 定位结果
            int trustedLevel = location.getTrustedLevel();                        // 可靠性，用来判断是否可信
            boolean isContinuousNeedAddress = isContinuousNeedAddress();
            boolean isContinuousLocationGpsFirst = isContinuousGpsTrusted();

            if (errorCode == 0) {
                // In device-sensors mode only the narrow type set is accepted, and the result
                // never carries address fields. Otherwise the wider set applies, with address
                // fields copied only when isContinuousNeedAddress() is false. The third branch
                // lets any type through when address is needed and the trust level is allowed.
                // Example: sensors mode, type 4, trust 1, need-address true fails the first
                // branch, skips the second and succeeds on the third; with need-address false it
                // fails.
                if (isContinuousDeviceSensors() && isOnceLocationValid(locationType, trustedLevel, isContinuousLocationGpsFirst)) {
                    YZJLocation handlerLoc = AMapLocationConverter.fromAMap(location,  false);
                    continuousSuccess(handlerLoc);
                    return;
                } else if (!isContinuousDeviceSensors() && isContinuousLocationValid(locationType, trustedLevel, isContinuousLocationGpsFirst)) {
                    YZJLocation handlerLoc = AMapLocationConverter.fromAMap(location,  !isContinuousNeedAddress);
                    continuousSuccess(handlerLoc);
                    return;
                } else if (isContinuousNeedAddress && isTrustedLevelAllowed(isContinuousLocationGpsFirst, trustedLevel)){
                    YZJLocation handlerLoc = AMapLocationConverter.fromAMap(location,  false);
                    continuousSuccess(handlerLoc);
                    return;
                }
            }

            String message = AMapLocationConverter.aMapErrorMessage(errorCode);
            continuousFailed(locationType, message);
        }
    };

    /**
     * The client is built from the application context, so it does not hold on to any activity.
     */
    private void startOnce(LocationConfig config) {
        if (onceClient == null) {
            onceClient = new AMapLocationClient(AppContextHolder.getAppContext());
        }
        // prepareOnce(config) runs before any of the inherited flag getters used below are read.
        prepareOnce(config);

        // A new option object is built on every request. The protocol line is a static call, so it
        // also applies to the continuous client.
        AMapLocationClientOption option = new AMapLocationClientOption();
        // 设置定位模式
        option.setLocationMode(isOnceDeviceSensors() ? AMapLocationClientOption.AMapLocationMode.Device_Sensors
                : AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否优先返回GPS定位结果
        option.setGpsFirst(true);
        // 设置网络请求超时时间
        option.setHttpTimeOut(30000);
        // 设置是否单次定位
        option.setOnceLocation(true);
        // 设置定位间隔为0秒
        option.setInterval(0);
        // 设置是否返回最新定位结果
        option.setOnceLocationLatest(true);
        // 设置定位协议为HTTP协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        // 设置是否使用传感器
        option.setSensorEnable(false);
        // 设置是否主动刷新WIFI扫描
        option.setWifiScan(true);
        // 设置是否返回地址信息
        option.setNeedAddress(!isOnceNeedAddress());
        // 设置退出时是否结束进程
        option.setKillProcess(true);
        // 设置是否使用缓存定位
        option.setLocationCacheEnable(false);
        // 设置是否开启模拟位置
        option.setMockEnable(false);

        onceClient.setLocationOption(option);
        // Removing the listener before adding it means repeated requests on the reused client do
        // not stack the same listener.
        onceClient.unRegisterLocationListener(onceListener);
        onceClient.setLocationListener(onceListener);
        // Stopping first makes an already running client restart under the new option.
        onceClient.stopLocation();
        onceClient.startLocation();
    }


    private void startContinuous(LocationConfig config) {
        if (continuousClient == null) {
            continuousClient = new AMapLocationClient(AppContextHolder.getAppContext());
        }
        prepareContinuous(config);
        // Continuous state is cleared after prepareContinuous and before the interval is read from
        // getContinuousInterval(config).
        clearContinuousState();

        AMapLocationClientOption option = new AMapLocationClientOption();
        // 设置定位模式
        option.setLocationMode(isContinuousDeviceSensors() ? AMapLocationClientOption.AMapLocationMode.Device_Sensors
                : AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否优先返回GPS定位结果
        option.setGpsFirst(true);
        // 设置网络请求超时时间
        option.setHttpTimeOut(30000);
        // 设置是否单次定位
        option.setOnceLocation(false);
        // 设置定位间隔
        option.setInterval(getContinuousInterval(config));
        // 设置是否返回最新定位结果
        option.setOnceLocationLatest(false);
        // 设置定位协议为HTTP协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        // 设置是否使用传感器
        option.setSensorEnable(false);
        // 设置是否主动刷新WIFI扫描
        option.setWifiScan(true);
        // 设置是否返回地址信息
        option.setNeedAddress(!isContinuousNeedAddress());
        // 设置退出时是否结束进程
        option.setKillProcess(true);
        // 设置是否使用缓存定位
        option.setLocationCacheEnable(false);
        // 设置是否开启模拟位置
        option.setMockEnable(false);

        continuousClient.setLocationOption(option);
        continuousClient.unRegisterLocationListener(continuousListener);
        continuousClient.setLocationListener(continuousListener);
        continuousClient.stopLocation();
        continuousClient.startLocation();
    }


    /**
     * This narrow set is used only by the continuous listener in device-sensors mode.
     */
    private boolean isOnceLocationValid(int locType, int trustedLevel, boolean isGpsFirst) {
        return (locType == 1 || locType == 2 || locType == 7) &&
                isTrustedLevelAllowed(isGpsFirst, trustedLevel);
    }

    /**
     * This wider set is used by the once listener and by the continuous listener outside sensors
     * mode.
     */
    private boolean isContinuousLocationValid(int locType, int trustedLevel, boolean isGpsFirst) {
        return (locType == 1 || locType == 2 || locType == 7 || locType == 6
                || locType == 5 || locType == 4 || locType == 9) &&
                isTrustedLevelAllowed(isGpsFirst, trustedLevel);
    }

    private boolean isTrustedLevelAllowed(boolean isGpsFirst, int trustLevel) {
        // A larger trust level is stricter to pass. Example: level 3 passes only when the
        // GPS-trusted flag is set, and level 2 passes either way.
        return isGpsFirst ? trustLevel <= 3 : trustLevel <= 2;
    }

}
