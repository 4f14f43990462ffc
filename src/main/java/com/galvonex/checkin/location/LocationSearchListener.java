package com.galvonex.checkin.location;

import com.galvonex.location.data.YZJLocation;

import java.util.List;

/**
 * Callbacks from PoiLocationSearch. type is 1 for map SDK results and 0 for server results, and
 * the error callbacks pass versionCode 0.
 */
public interface LocationSearchListener {
    /**
     * POI数据
     * @param poiCount poi数量
     * @param poiList 结果
     * @param type 结果来源
     */
    void onPoiResults(int poiCount,List<YZJLocation> poiList,int type);

    /**
     * 当前请求的location结果
     * @param yzjLocation 当前位置
     * @param versionCode 结果来源
     */
    void onLocationResult(YZJLocation yzjLocation,int versionCode);

    /**
     * 搜索出错
     * @param versionCode 错误来源
     */
    void onSearchError(int errorCode,String msg,int versionCode);

    /**
     * 定位出错
     * @param versionCode 错误来源
     */
    void onLocationError(int errorCode,String msg,int versionCode);

}
