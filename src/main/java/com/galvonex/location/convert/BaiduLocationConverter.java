/*
 * Converts Baidu SDK fixes into YZJLocation and maps Baidu result codes to fixed messages. Address
 * fields and a derived feature name are added only when isAll is true. The text timestamp is
 * parsed leniently, so a bad time never aborts the conversion.
 */
package com.galvonex.location.convert;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.location.LocationLog;
import com.galvonex.location.data.YZJLocation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaiduLocationConverter {
    /**
     * Time text is parsed with a fixed pattern and an English locale, so parsing does not depend
     * on the device locale. Being static, this one instance is shared by every call.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * 将百度地图的 BDLocation 转换为 YZJLocation
     *
     * @param bdLocation 百度地图定位结果
     * @param isAll      是否需要地址信息
     * @return 统一模型 YZJLocation
     */
    public static YZJLocation fromBaidu(BDLocation bdLocation, boolean isAll) {
        YZJLocation yzjLocation = new YZJLocation(bdLocation.getLatitude(), bdLocation.getLongitude());
        if (isAll) {
            yzjLocation.setCity(bdLocation.getCity());
            yzjLocation.setProvince(bdLocation.getProvince());
            yzjLocation.setDistrict(bdLocation.getDistrict());
            yzjLocation.setStreet(bdLocation.getStreet());
            // City, district and street are concatenated through StringUtils2.safeString to form a
            // fallback name.
            String featureName = StringUtils2.safeString(bdLocation.getCity()) +
                    StringUtils2.safeString(bdLocation.getDistrict()) +
                    StringUtils2.safeString(bdLocation.getStreet());
            String buildingName = StringUtils2.safeString(bdLocation.getBuildingName());
            // A non-empty building name wins; otherwise the concatenated city, district and street
            // are used.
            yzjLocation.setFeatureName(TextUtils.isEmpty(buildingName) ? featureName : buildingName);
            yzjLocation.setAddress(bdLocation.getAddrStr());
        }

        yzjLocation.setDirection(bdLocation.getDirection());
        yzjLocation.setAccuracy(bdLocation.getRadius());

        // The source type holds the raw Baidu loc type, the same kind of code that
        // baiduErrorMessage looks up.
        yzjLocation.setSourceType(bdLocation.getLocType());

        //时间戳，尝试转换，防止出现时间格式不对，抛出异常的情况
        try {
            String timeStr = bdLocation.getTime();
            if (!TextUtils.isEmpty(timeStr)) {
                Date date = dateFormat.parse(timeStr);
                yzjLocation.setTime(date.getTime());
            }
        } catch (Exception ignore) {
        }

        yzjLocation.setAdCode(bdLocation.getAdCode());
        yzjLocation.setAltitude(bdLocation.getAltitude());
        yzjLocation.setSatelliteNumber(bdLocation.getSatelliteNumber());
        return yzjLocation;
    }

    /**
     * Logged under provider value 2 before the lookup. Several listed codes carry success texts
     * (61, 161, 66, 65, 68), so getting a message back does not by itself mean failure. 0 and 63
     * share one text, and unlisted codes get the fallback.
     */
    public static String baiduErrorMessage(int errorCode) {
        LocationLog.logErrorCode(2, errorCode);
        if (errorCode == 61) {
            return "GPS定位结果，GPS定位成功";
        } else if (errorCode == 161) {
            return "网络定位结果，网络定位成功";
        } else if (errorCode == 66) {
            return "离线定位结果，离线定位成功";
        } else if (errorCode == 65) {
            return "缓存定位结果，缓存定位成功";
        } else if (errorCode == 0) {
            return "网络连接失败，一般由于手机无有效网络连接导致，请检查手机是否能够正常上网";
        } else if (errorCode == 63) {
            return "网络连接失败，一般由于手机无有效网络连接导致，请检查手机是否能够正常上网";
        } else if (errorCode == 167) {
            return "server定位失败，没有对应的位置信息";
        } else if (errorCode == 62) {
            return "无法定位结果，一般由于定位SDK内部检测到没有有效的定位依据，比如在飞行模式下就会返回该定位类型， 一般关闭飞行模式或者打开wifi就可以再次定位成功";
        } else if (errorCode == 505) {
            return "server校验KEY失败，请确认KEY合法";
        } else if (errorCode == 67) {
            return "离线定位失败结果 ，一般由于手机网络不通，会请求定位SDK内部的离线定位策略但失败了，这种定位也属于无效的定位结果";
        } else if (errorCode == 68) {
            return "离线定位成功结果，已取消";
        } else if (errorCode == 162) {
            return "server解密定位请求失败，请检查SO文件是否加载正常";
        }
        return "未知错误";
    }
}
