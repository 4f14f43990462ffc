/*
 * Turns AMap SDK fixes into the shared YZJLocation model and maps AMap error codes to fixed
 * messages. fromAMap always copies coordinates, bearing, time, accuracy, source type, ad code,
 * altitude and satellite count, and adds the address fields only when isAll is true.
 * aMapErrorMessage logs every code it is given before looking it up.
 */
package com.galvonex.location.convert;

import com.amap.api.location.AMapLocation;
import com.galvonex.location.LocationLog;
import com.galvonex.location.data.YZJLocation;

public class AMapLocationConverter {
    /**
     * 将高德地图的 AMapLocation 转换为 YZJLocation
     *
     * @param aMapLoc 高德地图定位结果
     * @param isAll   是否需要地址信息
     * @return 统一模型 YZJLocation
     */
    public static YZJLocation fromAMap(AMapLocation aMapLoc, boolean isAll) {
        // aMapLoc is dereferenced at once, so callers must pass a non-null fix; both provider
        // listeners check for null first.
        YZJLocation yzjLocation = new YZJLocation(aMapLoc.getLatitude(), aMapLoc.getLongitude());
        if (isAll) {
            yzjLocation.setProvince(aMapLoc.getProvince());
            yzjLocation.setCity(aMapLoc.getCity());
            yzjLocation.setDistrict(aMapLoc.getDistrict());
            yzjLocation.setStreet(aMapLoc.getStreet());

            // The feature name is simply the POI name, with no fallback when that is empty.
            String featureName = aMapLoc.getPoiName();
            yzjLocation.setFeatureName(featureName);
            yzjLocation.setAddress(aMapLoc.getAddress());
        }

        yzjLocation.setDirection(aMapLoc.getBearing());
        yzjLocation.setTime(aMapLoc.getTime());
        yzjLocation.setAccuracy(aMapLoc.getAccuracy());

        //定位来源类型
        yzjLocation.setSourceType(aMapLoc.getLocationType());
        // The ad code is copied even when isAll is false, so a result without address fields can
        // still carry it.
        yzjLocation.setAdCode(aMapLoc.getAdCode());
        yzjLocation.setAltitude(aMapLoc.getAltitude());
        yzjLocation.setSatelliteNumber(aMapLoc.getSatellites());
        return yzjLocation;
    }

    public static String aMapErrorMessage(int errorCode) {
        // Logging happens before the lookup, so unknown codes are logged too.
        LocationLog.logErrorCode(1, errorCode);
        // Codes 1 to 15, 18 and 19 have messages, and 8 and 9 share the same text. Any other code,
        // including 0, 16, 17 and negatives, gets the fallback text.
        if (errorCode == 1) {
            return "一些重要参数为空,如context,可以通过AMapLocation.getLocationDetail()获取详细信息";
        } else if (errorCode == 2) {
            return "定位失败，由于设备仅扫描到单个wifi，不能精准的计算出位置信息";
        } else if (errorCode == 3) {
            return "获取到的请求参数为空，可能获取过程中出现异常,可以通过AMapLocation.getLocationDetail()获取详细信息";
        } else if (errorCode == 4) {
            return "网络连接异常,可以通过AMapLocation.getLocationDetail()获取详细信息";
        } else if (errorCode == 5) {
            return "解析XML出错,可以通过AMapLocation.getLocationDetail()获取详细信息";
        } else if (errorCode == 6) {
            return "定位结果错误,可以通过AMapLocation.getLocationDetail()获取详细信息";
        } else if (errorCode == 7) {
            return "KEY错误,可以通过AMapLocation.getLocationDetail()获取详细信息来跟注册的KEY信息进行对照";
        } else if (errorCode == 8) {
            return "初始化异常,可以通过AMapLocation.getLocationDetail()获取详细信息";
        } else if (errorCode == 9) {
            return "初始化异常,可以通过AMapLocation.getLocationDetail()获取详细信息";
        } else if (errorCode == 10) {
            return "定位服务启动失败，请检查是否配置service并且manifest中service标签是否配置在application标签内";
        } else if (errorCode == 11) {
            return "错误的基站信息，请检查是否安装SIM卡";
        } else if (errorCode == 12) {
            return "缺少定位权限,请检查是否配置定位权限,并在安全软件和设置中给应用打开定位权限";
        } else if (errorCode == 13) {
            return "网络定位失败，请检查设备是否插入sim卡、开启移动网络或开启了wifi模块";
        } else if (errorCode == 14) {
            return "卫星定位失败，可用卫星数不足";
        } else if (errorCode == 15) {
            return "定位位置可能被模拟";
        } else if (errorCode == 18) {
            return "定位失败，飞行模式下关闭了WIFI开关，请关闭飞行模式或者打开WIFI开关";
        } else if (errorCode == 19) {
            return "定位失败，没有检查到SIM卡，并且关闭了WIFI开关，请打开WIFI开关或者插入SIM卡";
        }
        return "未知错误";
    }
}
