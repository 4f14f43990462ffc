/*
 * Static helpers for the location layer. They turn a status code into display text, copy a
 * LocationData into a YZJLocation, and report whether the system location service and the app's
 * location permission are both on. They also reject empty coordinates and map a provider number to
 * a label. The methods share no state; isLocationAvailable and hasLocationPermission fetch the app
 * context from AppContextHolder on each call.
 */
package com.galvonex.location.convert;

import android.content.Context;

import com.melvenix.android.util.ResourceUtils;
import com.melvarex.x.collect.entities.LocationData;
import com.galvonex.permission.PermissionConstants;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.location.data.YZJLocation;

public class LocationHelper {


    /**
     * Maps codes 1 to 5 to fixed texts and any other code to the unknown-error text. Codes 3 and 4
     * add detail only when location is non-null; for example, status 4 with accuracy 120.0 gives
     * the accuracy-too-large text followed by 120.0 and the metre suffix.
     */
    public static String getLocateStatusText(int status, YZJLocation location) {
        String result = "";
        switch (status) {
            case 1:
                result = "定位有效";
                break;
            case 2:
                result = "定位无效：权限未开启";
                break;
            case 3:
                if (location == null) {
                    result = "定位无效：位置超过缓存的有效期";
                } else {
                    result = "定位无效：位置超过缓存的有效期,位置更新时间：" + location.getTime();
                }
                break;
            case 4:
                if (location == null) {
                    result = "定位无效：误差范围太大";
                } else {
                    result = "定位无效：误差范围太大，精度为：" + location.getAccuracy() + "米";
                }
                break;
            case 5:
                result = "定位无效：无经纬度信息";
                break;
            default:
                result = "未知错误";
                break;
        }
        return result;
    }

    /**
     * 定位服务data 转定位对象
     */
    public static YZJLocation convertToYzjLocation(LocationData locationData) {
        // locationData must not be null, since it is read at once. Apart from the coordinates,
        // only city, street, name, address and accuracy are copied, with accuracy cast to float.
        YZJLocation location = new YZJLocation(locationData.getLatitude(), locationData.getLongitude());
        location.setCity(locationData.getCity());
        location.setStreet(locationData.getStreet());
        location.setFeatureName(locationData.getName());
        location.setAddress(locationData.getAddress());
        location.setAccuracy((float) locationData.getAccuracy());
        return location;
    }

    public static boolean isLocationAvailable() {
        return isLocationServiceOn(AppContextHolder.getAppContext()) && hasLocationPermission();
    }

    public static boolean hasLocationPermission() {
        return PermissionUtils.hasPermissions(AppContextHolder.getAppContext(), PermissionConstants.LOCATION);
    }

    /**
     * 手机系统定位服务是否开启
     *
     * @return true on 开启
     */
    public static boolean isLocationServiceOn(Context context) {
        return ResourceUtils.isLocationServiceEnabled(context);
    }

    /**
     * 坐标是否有效
     */
    public static boolean isValidLocation(YZJLocation locationData) {
        // Null, or a latitude or longitude exactly equal to 0, counts as invalid.
        return locationData != null && locationData.getLatitude() != 0 && locationData.getLongitude() != 0;
    }

    /**
     * 1 and 2 pick their own labels; every other value, including 3 and 0, keeps the default label
     * set first.
     */
    public static String getProviderName(int thridLoc) {
        String result = "腾讯";
        if (thridLoc == 1) {
            result = "高德";
        } else if (thridLoc == 2) {
            result = "百度";
        }
        return result;
    }
}
