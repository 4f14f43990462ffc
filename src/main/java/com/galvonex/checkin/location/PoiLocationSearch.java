/*
 * Finds points of interest near a location. AMap POI search runs first, and the server's
 * DAttendSearchPOIRequest is used when AMap fails or returns nothing. requestOnceLocation gets a
 * single fix and, depending on setOptions, either starts the search itself or passes the fix to
 * the listener. startSearch stores the location, keyword, page settings and retryOnEmpty in fields
 * that onPoiSearched reuses for the server fallback, so it must run before the AMap callback
 * arrives. Both sources fill the shared poiList and report it through LocationSearchListener, with
 * type 1 for AMap and 0 for the server.
 */
package com.galvonex.checkin.location;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.checkin.request.DAttendSearchPOIRequest;
import com.galvonex.checkin.utils.CheckinLocationHelper;
import com.galvonex.location.LocationLog;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.location.data.config.LocationConfig;
import com.galvonex.location.listener.OnceLocationListener;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据经纬度搜索POI，返回地址和定位信息
 */
public class PoiLocationSearch implements PoiSearch.OnPoiSearchListener {
    /**
     * Used to build each PoiSearch and to read the direction-suffix string when filtering.
     */
    Context mContext;
    private boolean mCheckGlobalLocPerm;//是否检测全局的平台的定位权限
    /**
     * 搜索半径:默认为500m
     */
    protected int searchRadius;
    /**
     * May be null; every callback checks it, and onPoiSearched skips the server fallback entirely
     * when it is null.
     */
    LocationSearchListener listener;
    /**
     * One list reused across searches and handed to the listener by reference, so its contents
     * change when a later result arrives.
     */
    List<YZJLocation> poiList;
    /**
     * Set by startSearch. Its accuracy, altitude, adCode and satellite count are copied onto each
     * AMap result, and it is the location used for the server fallback.
     */
    private YZJLocation lastLocation;
    private String lastKeyword = "";
    //为true时不启用低精度定位
    private boolean lowAccuracy;
    //是否启用离线定位
    private boolean mEnableOffline;
    //定位成功后是否直接搜索POI
    private boolean preferOffline;
    /**
     * pageNum and pageSize apply only to the server request; the AMap query always asks for page 0
     * with up to 200 items.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    //请求结果返回时是否清空已有数据
    private boolean retryOnEmpty;
    //搜索时的关键字
    private String searchKeyword;

    /**
     * Poi 搜索
     *
     * @param context 上下文信息
     * @param listener 结果回调
     * @param radius 搜索半径，小于等于0时使用500
     */
    public PoiLocationSearch(Context context, LocationSearchListener listener, int radius) {
        mContext = context;
        this.listener = listener;
        poiList = new ArrayList<>();
        // Example: a radius of 0 or -1 becomes 500, while 300 is kept; searchRadius feeds both the
        // AMap bound and the server URL.
        searchRadius = radius <= 0 ? 500 : radius;
    }

    /**
     * 通过高德搜索周边POI
     * @param yzjLocation 依赖的location信息
     * @param key 查询的关键字
     */
    private void searchPoi(YZJLocation yzjLocation, String key) {
        // Pipe-separated AMap POI type names limit the search to these categories; the third Query
        // argument is the city, left empty.
        String queryStr = "公司企业|政府机构及社会团体|商务住宅|科教文化服务|金融保险服务|医疗保健服务|生活服务|体育休闲服务|购物服务|住宿服务|风景名胜|餐饮服务|交通设施服务|道路附属设施|地名地址信息|汽车服务|汽车销售|汽车维修|摩托车服务|公共设施";
        PoiSearch.Query query = new PoiSearch.Query(key, queryStr, "");
        query.setPageSize(200);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页
        PoiSearch poiSearch = new PoiSearch(mContext, query);
        poiSearch.setOnPoiSearchListener(this);
        // The circular bound of searchRadius metres is added only when both coordinates are
        // non-zero; otherwise the query runs without a bound, by keyword and category alone.
        if (yzjLocation.getLatitude() != 0 && yzjLocation.getLongitude() != 0) {
            PoiSearch.SearchBound bound = new PoiSearch.SearchBound(
                    new LatLonPoint(yzjLocation.getLatitude(), yzjLocation.getLongitude()), searchRadius,
                    true);
            poiSearch.setBound(bound);
        }
        // Asynchronous; the result comes back through onPoiSearched on this object.
        poiSearch.searchPOIAsyn();
    }


    /**
     * 通过服务端获取POI数据
     * @param retryOnEmpty 返回结果时是否清空已有数据
     */
    private void requestPoi (final YZJLocation yzjLocation, final String keyWord, final int pageNum, final int pageSize, final boolean retryOnEmpty) {

        // Fallback calls pass lastLocation, which is null if startSearch never accepted a
        // location, so this reports error code 0 instead of sending a request.
        if (yzjLocation == null) {
            if (null != listener) {
                listener.onSearchError(0,
                        ResourceUtils.getString2(R.string.location_can_not_empty), 0);
            }
            return;
        }
        searchKeyword = keyWord;
        String url = DAttendSearchPOIRequest.createUrl(yzjLocation, pageSize, pageNum, keyWord, searchRadius);
        DAttendSearchPOIRequest request = new DAttendSearchPOIRequest(url, new Response.ResponseCallback<DAttendSearchPOIRequest.SearchResult>() {
            protected void handleResult(DAttendSearchPOIRequest.SearchResult result) {
                // With retryOnEmpty the list is replaced by this page; without it the page is
                // appended, so repeated calls with a rising pageNum build one growing list. The
                // count passed on is the server's poiCount, not the list size.
                if (retryOnEmpty && null != poiList) {
                    poiList.clear();
                }
                if (null != poiList) {
                    poiList.addAll(result.getPois());
                }
                if (null != listener) {
                    listener.onPoiResults(result.getPoiCount(), poiList, 0);
                }
                return;
            }

            @Override
            protected void onFail(NetworkException exception) {
                // On failure the old results are dropped only in replace mode; in append mode
                // earlier pages stay, and the listener gets error -2.
                if (null != poiList && !poiList.isEmpty() && retryOnEmpty) {
                    poiList.clear();
                }
                if (null != listener) {
                    listener.onSearchError(-2, ResourceUtils.getString2(R.string.checkin_5), 0);
                }
                return;
            }

            @Override
            protected void onSuccess(DAttendSearchPOIRequest.SearchResult result) {
                handleResult(result);
            }
        });
        // The accuracy and the whole fix are attached to the request in addition to the URL built
        // from them.
        request.setAccuracy(yzjLocation.getAccuracy());
        request.setAssistantLoc(yzjLocation);
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * 请求一次位置信息
     */
    public void requestOnceLocation() {
        LocationConfig config = new LocationConfig();
        // Low-accuracy mode is the inverse of the lowAccuracy field: setOptions(true, ...)
        // disables it.
        config.setEnableLowAccuracy(!lowAccuracy);
        config.setEnableOffline(mEnableOffline);
        config.setCheckGlobalLocPerm(mCheckGlobalLocPerm);
        LocationLog.getInstance().requestOnceLocation(config, new OnceLocationListener() {
            @Override
            public void onReceivedOnceLocation(int locType, LocationConfig config, YZJLocation loc) {
                // The fix starts a search for page 1, size 5, with an empty keyword in replace
                // mode, only when preferOffline is set and offline location is off. Otherwise the
                // listener receives the fix, with locType as versionCode.
                if (preferOffline && !mEnableOffline) {
                    startSearch(loc, "", 1, 5, true);
                } else if (null != listener) {
                    listener.onLocationResult(loc, locType);
                }
            }

            @Override
            public void onError(int locType, LocationConfig config, int errorCode, String errorMsg) {
                if (null != listener) {
                    // Location errors always report source 0 rather than locType.
                    listener.onLocationError(errorCode, errorMsg, 0);
                }
            }
        });
    }

    /**
     * 开始检索数据
     */
    public void startSearch(final YZJLocation yzjLocation, final String keyWord, final int pageNum, final int pageSize, boolean retryOnEmpty) {
        // A null location is rejected with error code 0 before any state is stored, so the
        // previous lastLocation and paging settings stay.
        if (yzjLocation == null) {
            if (null != listener) {
                listener.onSearchError(0,
                        ResourceUtils.getString2(R.string.location_can_not_empty), 0);
            }
            return;
        }
        //保存当前的关键字
        searchKeyword = keyWord;
        // These fields are read again in onPoiSearched, so the fallback reuses whatever query was
        // stored most recently.
        lastLocation = yzjLocation;

        lastKeyword = keyWord;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.retryOnEmpty = retryOnEmpty;
        //先取高德地图的数据
        searchPoi(yzjLocation, keyWord);

    }

    /**
     * 设置定位选项
     *
     * @return 当前对象
     */
    public PoiLocationSearch setOptions(boolean lowAccuracy, boolean enableOffline, boolean preferOffline, boolean checkGlobalLocPerm) {
        this.lowAccuracy = lowAccuracy;
        mEnableOffline = enableOffline;
        this.preferOffline = preferOffline;
        mCheckGlobalLocPerm = checkGlobalLocPerm;
        return this;
    }

    /**
     * No lookups of single items are started here, so this callback has nothing to do.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItemDetail, int resultCode) {

    }

    /**
     * 高德搜索结果回调，失败或无结果时改用服务端搜索
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int resultCode) {
        // Codes 0 and 1000 count as success; anything else goes to the server search with the
        // settings saved by startSearch.
        if (resultCode == 0 || resultCode == 1000) {
            List<PoiItem> poiItems = poiResult.getPois();
            // An empty AMap page is not reported as-is: the server search runs instead, and only
            // when a listener exists to receive it.
            if (poiItems == null || poiItems.isEmpty()) {
                if (null != listener) {
                    requestPoi(lastLocation, lastKeyword, pageNum, pageSize, retryOnEmpty);
                }
                return;
            }
            // AMap results always replace the list, whatever retryOnEmpty says.
            if (null != poiList && !poiList.isEmpty()) {
                poiList.clear();
            }
            for (int i = 0; i < poiItems.size(); i++) {
                PoiItem item = poiItems.get(i);
                YZJLocation yzjLocation = CheckinLocationHelper.fromPoiItem(item);
                if (lastLocation != null) {
                    yzjLocation.setAccuracy(lastLocation.getAccuracy());
                    yzjLocation.setAltitude(lastLocation.getAltitude());
                    yzjLocation.setAdCode(lastLocation.getAdCode());
                    yzjLocation.setSatelliteNumber(lastLocation.getSatelliteNumber());
                }
                String addressName = yzjLocation.getAddress();
                String featureName = yzjLocation.getFeatureName();
                // 丢弃地址和名称都等于‘关键字+方位后缀’的数据
                if (!StringUtils2.isEmpty(searchKeyword)) {
                    // Example: keyword K becomes K plus the direction suffix unless it already
                    // ends with it. An item whose address and name both equal exactly that string
                    // is dropped, while one where only the name matches is kept.
                    String keyword = searchKeyword;
                    if (!keyword.endsWith(mContext.getString(R.string.mobilecheckin_area_direction))) {
                        keyword = searchKeyword + mContext.getString(R.string.mobilecheckin_area_direction);
                    }
                    if (TextUtils.equals(keyword, addressName) && TextUtils.equals(keyword, featureName)) {
                        continue;
                    }
                }
                poiList.add(yzjLocation);
            }
            if (null != listener) {
                // Reported with count 0 and type 1; the list size gives the number kept after
                // filtering.
                listener.onPoiResults(0, poiList, 1);
            }
        } else {
            if (null != listener) {
                requestPoi(lastLocation, lastKeyword, pageNum, pageSize, retryOnEmpty);
            }
        }
    }



    /**
     * Only clears the shared list; a search already queued still calls back and refills it.
     */
    public void stop() {
        if (poiList != null && !poiList.isEmpty()) {
            poiList.clear();
        }
    }
}
