/*
 * Adapts the Baidu location client to the shared base manager. requestOnce and requestContinuous
 * store the config, build client options from it, and start or restart one lazily created client
 * per mode. Each client reports through its own listener, which checks the SDK location code and
 * either converts the result and passes it to onOnceLocation or onContinuousLocation, or reports
 * the code as an error. The config must be stored before the options are built, because the
 * GPS-only and offline checks read the stored config. The manager is a lazily created singleton.
 */
package com.galvonex.location.amap;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.location.convert.BaiduLocationConverter;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.location.data.config.LocationConfig;

/**
 * 百度定位
 */

public class BaiduLocationManager extends BaseLocationManager {


    /**
     * Codes 61 and 161 are accepted, and 65 or 66 are accepted only when the once config enables
     * offline. Any other code becomes an error that carries the SDK value as its code and the
     * converter's text as its message. A null location reports -2.
     */
    private final BDAbstractLocationListener onceListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {

            if (location == null) {

                notifyOnceError(-2, "百度:单次定位失败，location == null");
                return;
            }

            int locType = location.getLocType();

            boolean offlineEnabled = isOnceOfflineEnabled();
            //正常定位结果
            if (locType == 61 || locType == 161) {

                // The second argument is true only when offline is disabled for the once config.
                YZJLocation yzjLocation = BaiduLocationConverter.fromBaidu(location, !offlineEnabled);
                onOnceLocation(yzjLocation);

            } else if (offlineEnabled && (locType == 66 || locType == 65)) {
                //允许离线时接受的定位结果

                YZJLocation yzjLocation = BaiduLocationConverter.fromBaidu(location, false);
                onOnceLocation(yzjLocation);

            } else {

                String message = BaiduLocationConverter.baiduErrorMessage(locType);
                notifyOnceError(locType, message);
            }
        }
    };

    /**
     * Branch order matters here. In GPS-only mode the first branch accepts only 61 and the second
     * branch is skipped, so 161 falls through to the offline branch and is accepted only when
     * offline is enabled. Without GPS-only, 61 and 161 are accepted the same way as in the once
     * listener.
     */
    private final BDAbstractLocationListener continuousListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {

            if (location == null) {

                notifyContinuousError(-2, "百度:持续定位失败，location == null");

                return;
            }

            int locType = location.getLocType();

            boolean offlineEnabled = isContinuousOfflineEnabled();
            if (isContinuousOnlyGps() && locType == 61) {

                YZJLocation yzjLocation = BaiduLocationConverter.fromBaidu(location, false);
                onContinuousLocation(yzjLocation);

            } else if (!isContinuousOnlyGps() && (locType == 61 || locType == 161)) {
                //正常定位结果

                YZJLocation yzjLocation = BaiduLocationConverter.fromBaidu(location, !offlineEnabled);
                onContinuousLocation(yzjLocation);

            } else if (offlineEnabled && (locType == 66 || locType == 65)) {
                //允许离线时接受的定位结果

                YZJLocation yzjLocation = BaiduLocationConverter.fromBaidu(location, false);
                onContinuousLocation(yzjLocation);

            } else {

                String message = BaiduLocationConverter.baiduErrorMessage(locType);
                notifyContinuousError(locType, message);
            }
        }
    };

    private LocationClient onceClient;
    private LocationClient continuousClient;

    private static final Object LOCK2 = new Object();
    private static volatile BaiduLocationManager instance;

    /**
     * Detaches the listener and then stops the client; the start methods register the listener
     * again on the next request.
     */
    private void stopClient(LocationClient locationClient, BDAbstractLocationListener listener) {

        locationClient.unRegisterLocationListener(listener);

        locationClient.stop();
    }

    public static BaiduLocationManager getInstance() {

        if (instance == null) {
            synchronized (LOCK2) {
                if (instance == null) {

                    instance = new BaiduLocationManager();
                }
            }
        }

        return instance;
    }

    private void startOnceClient(LocationConfig config) {

        // The client is created once with the application context and reused for later once
        // requests.
        if (onceClient == null) {

            onceClient = new LocationClient(AppContextHolder.getApplication());
        }

        // Stored before the options are built because isOnceOnlyGps and isOnceOfflineEnabled read
        // this config; a null config becomes the default once config.
        setOnceConfig(config);

        LocationClientOption option = new LocationClientOption();


        // GPS-only configs use the device-sensor mode and all others use high accuracy.
        option.setLocationMode(isOnceOnlyGps() ? LocationClientOption.LocationMode.Device_Sensors : LocationClientOption.LocationMode.Hight_Accuracy);/**设置定位模式*/
        option.setOpenGps(true);//高精度模式下，是否打开gps

        option.setCoorType("gcj02");//坐标系统，获取 "gcj02"即国测局坐标
        option.setLocationNotify(false);//禁止启用GPS发现模式
        option.setScanSpan(0);//不起用多次定位模式
        option.setOnceLocation(true);//单次定位

        // An address is requested only when offline is disabled.
        option.setIsNeedAddress(!isOnceOfflineEnabled());//是否需要返回address

        option.setIsNeedLocationDescribe(false);//是否需要返回地址语义化信息获取
        option.setIsNeedLocationPoiList(false);//是否需要返回周边POI信息
        option.setIgnoreKillProcess(true);//是否进程退出

        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);//是否设置模拟gps定位结果
        option.disableCache(true);//是否禁止缓存，不缓存
        option.setTimeOut(6 * 1000);

        onceClient.setLocOption(option);


        // Any earlier registration of this listener is removed before it is added again.
        onceClient.unRegisterLocationListener(onceListener);
        onceClient.registerLocationListener(onceListener);

        // A client still running from an earlier request is restarted rather than started again.
        if (onceClient.isStarted()) {

            onceClient.restart();

        } else {

            onceClient.start();
        }

        // The stored offline flag selects which request call follows the start.
        if (isOnceOfflineEnabled()) {

            onceClient.requestOfflineLocation();

        } else {

            onceClient.requestLocation();
        }


    }

    private void startContinuousClient(LocationConfig config) {

        if (continuousClient == null) {

            continuousClient = new LocationClient(AppContextHolder.getApplication());
        }

        // This must come before ensureTimer, which reads the interval from the stored continuous
        // config and needs it to be non-null. A null argument is replaced with the default
        // continuous config here.
        setContinuousConfig(config);

        ensureTimer();
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(isContinuousOnlyGps() ? LocationClientOption.LocationMode.Device_Sensors : LocationClientOption.LocationMode.Hight_Accuracy);/**设置定位模式*/
        option.setOpenGps(true);//高精度模式下，是否打开gps
        option.setCoorType("gcj02");//坐标系统，获取 "gcj02"即国测局坐标
        // The interval comes from getScanSpan: the config's locating interval, capped at 60000 ms.
        option.setScanSpan(getScanSpan(config));//持续定位间隔
        option.setLocationNotify(true);//打开GPS发现模式
        option.setOnceLocation(false);//连续定位

        option.setIsNeedAddress(!isContinuousOfflineEnabled());//是否需要返回address

        option.setIsNeedLocationDescribe(false);//是否需要返回地址语义化信息获取
        option.setIsNeedLocationPoiList(false);//是否需要返回周边POI信息
        option.setIgnoreKillProcess(true);//是否进程退出

        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);//是否设置模拟gps定位结果
        option.disableCache(true);//是否禁止缓存，不缓存
        option.setTimeOut(6 * 1000);

        continuousClient.setLocOption(option);


        // As in the once client, any earlier registration of the listener is removed before it is
        // added again.
        continuousClient.unRegisterLocationListener(continuousListener);
        continuousClient.registerLocationListener(continuousListener);

        if (continuousClient.isStarted()) {

            continuousClient.restart();

        } else {

            continuousClient.start();
        }

        // As with the once client, the stored offline flag picks the request call that follows the
        // start.
        if (isContinuousOfflineEnabled()) {

            continuousClient.requestOfflineLocation();

        } else {

            continuousClient.requestLocation();
        }
    }

    /**
     * 百度定位类型
     */
    @Override
    public int getProviderType() {

        // This value matches the type that LocationLog uses to select this manager.
        return 2;
    }

    /**
     * 百度定位SDK的版本
     */
    @Override
    public String getProviderVersion() {
        return "9.1.9";
    }

    @Override
    public void stopOnceLocation() {

        if (onceClient != null) {

            stopClient(onceClient, onceListener);
        }
    }

    @Override
    public void stopContinuousLocation() {

        if (continuousClient != null) {

            stopClient(continuousClient, continuousListener);
        }
    }


    /**
     * 单次定位的入口
     */
    @Override
    public void requestOnce(LocationConfig config) {

        // Reached from requestOnceLocation after the listener has been added to the once list.
        startOnceClient(config);
    }

    /**
     * 持续定位的入口
     */
    @Override
    public void requestContinuous(LocationConfig config) {

        // Reached from requestContinuousLocation after the listener has been put in the map and
        // the watchdog time has been reset.
        startContinuousClient(config);
    }
}
