/*
 * Lets the user pick a location for a check-in from a map and a paged list of nearby POIs, and
 * hands the choice back to the caller as the activity result. onCreate reads the starting
 * location, company locations, entry marker and tip from the intent, then builds the POI search
 * whose listener fills the list adapter. If the starting location is valid, onCreate loads the
 * first page and centres the map. Relocating, scrolling near the list end and picking a search
 * result start further work, and all of it shares pageIndex, index, poiList and currentLocation.
 */
package com.galvonex.checkin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.V9LoadingDialog;
import com.galvonex.checkin.adapter.DASelectLocAdrAdapter;
import com.galvonex.checkin.data.DCompanyLocation;
import com.galvonex.checkin.homepage.control.DailyAttendAMapCtrl;
import com.galvonex.checkin.location.EmptyLocationSearchListener;
import com.galvonex.checkin.location.PoiLocationSearch;
import com.galvonex.checkin.utils.CheckinDataUtils;
import com.galvonex.location.LocationLog;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.location.data.config.LocationConfig;
import com.galvonex.location.listener.OnceLocationListener;
import com.galvonex.ui.activity.SearchLocationActivityV2;

import java.util.ArrayList;
import java.util.List;

public class CheckinSelectLocationActivity extends SwipeBackActivity {
    private ListView mLvAddress;
    private ImageView mIvRelocation;
    private LinearLayout loadingLayout;
    private LinearLayout loading_detail_map;
    private TextView mTvSelectionCheck;
    private RelativeLayout mLayoutSelectionCheck;
    private V9LoadingDialog loadingDialog;
    /**
     * Row of poiList highlighted in the adapter; it is changed only by a list tap and is kept
     * across reloads.
     */
    private int index = 0;
    /**
     * Page number the search reads through loadPoi; moveMapAndReload sets it to 1 and loadNextPage
     * increments it.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Used by the scroll threshold: with pageSize 10 and loadMoreItem 3, the next page is
     * requested once the last visible row is within 7 of totalItemCount.
     */
    private int loadMoreItem = 3;
    /**
     * Total count reported by the latest search result; scroll loading stops once the adapter
     * holds this many rows.
     */
    private int poiCount = 0;
    private LoadingFooter loadingFooter;
    private DailyAttendAMapCtrl mapController;
    private List<YZJLocation> poiList = new ArrayList<>();
    private String fromwhere;
    private DASelectLocAdrAdapter adapter;
    //地点
    private TextView txtSearchedit;
    private String sign_tip;
    private YZJLocation currentLocation;
    private PoiLocationSearch poiSearch;
    private RelativeLayout rl_checkin_tips = null;
    private TextView tv_tips_wifi;
    private TextView tv_tips_sign_inner;
    private TextView tv_tips_sign_inner_click;

    /**
     * Taps on the relocate button during this activity's life; it gates the wifi tip and the
     * company range check.
     */
    private int relocationCount = 0;
    /**
     * Company locations from the intent; may be null, and checkInCompanyRange then does nothing.
     */
    private List<DCompanyLocation> companyLocation = null;
    /**
     * Bound to the main looper, so message 1 from checkInCompanyRange changes views on the UI
     * thread; it shows the in-range tips and hides the wifi tip.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    AnalyticsUtils.trackCompanyRangeTipShown();
                    rl_checkin_tips.setVisibility(View.VISIBLE);
                    tv_tips_wifi.setVisibility(View.GONE);
                    tv_tips_sign_inner.setVisibility(View.VISIBLE);
                    tv_tips_sign_inner_click.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * 调用POI搜索API搜索相关的点
     */
    private void loadPoi(YZJLocation location, boolean isFirstLoading) {
        // Sends an empty keyword; the page comes from the pageIndex field, so callers must set
        // pageIndex before calling.
        poiSearch.startSearch(location, "", pageIndex, pageSize, isFirstLoading);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        mTitleBar.setTopTextColor(R.color.black);
        mTitleBar.setRightBtnTextColor(R.color.black);
        mTitleBar.setTitleDivideLineVisibility(View.GONE);
        mTitleBar.setActionBarBackgroundDrawableId(R.color.checkin_title_gray);
        mTitleBar.setLeftBtnText(getString(R.string.cancel));
        mTitleBar.setRightBtnText(getString(R.string.confirm));
        mTitleBar.setTopTitle(R.string.ext_156);
        // Cancel returns RESULT_CANCELED together with a sign_cancel extra of 1, so the caller
        // receives an explicit marker.
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("sign_cancel", 1);
                CheckinSelectLocationActivity.this.setResult(RESULT_CANCELED, data);
                finish();
            }
        });
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsUtils.trackLocationConfirm();

                // Prefers the highlighted POI; if index points past the current list, for example
                // index 4 kept from an earlier list that now holds 2 items, it falls back to
                // currentLocation, and with neither the screen stays open.
                YZJLocation location = null;
                if (!ResourceUtils.isEmpty(poiList)) {
                    if (poiList.size() > index) {
                        location = poiList.get(index);
                    }
                }
                if (location == null) {
                    location = currentLocation;
                }
                if (location == null) {
                    return;
                }
                finishWithResult(false, location);
            }
        });
    }

    /**
     * Only looks up views; it must run before initLoadingFooter and bindListeners, which use these
     * fields.
     */
    public void initViews() {
        mIvRelocation = findViewById(R.id.iv_checkin_relocation);
        mLvAddress = findViewById(R.id.list_address);
        loadingLayout = findViewById(R.id.loadingLayout);
        loading_detail_map = findViewById(R.id.loading_detail_map);
        mTvSelectionCheck = findViewById(R.id.tv_selection_check);
        mLayoutSelectionCheck = findViewById(R.id.layout_selection_check);
        txtSearchedit = findViewById(R.id.txtSearchedit);
        tv_tips_wifi = findViewById(R.id.tv_tips_wifi);
        tv_tips_sign_inner = findViewById(R.id.tv_tips_sign_inner);
        tv_tips_sign_inner_click = findViewById(R.id.tv_tips_sign_inner_click);
        rl_checkin_tips = findViewById(R.id.rl_checkin_tips);
    }

    /**
     * 绑定监听器
     */
    public void bindListeners() {
        mLvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row sits after the POIs, so with 10 POIs a tap on position 10 is the
                // footer and leaves the selection unchanged.
                if (position < poiList.size()) {
                    index = position;
                    adapter.setSelectedIndex(index);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        tv_tips_sign_inner_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns raw coordinates with sign_in set to 1 instead of a location object, and
                // only when both coordinates are nonzero.
                if (isValidLocation(currentLocation)) {
                    Intent intent = new Intent();
                    intent.putExtra("sign_in_lon", currentLocation.getLongitude());
                    intent.putExtra("sign_in_lat", currentLocation.getLatitude());
                    intent.putExtra("sign_in", 1);
                    CheckinSelectLocationActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        mIvRelocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relocationCount++;
                // From the third tap on, the wifi tip replaces the sign tips whenever wifi is not
                // connected.
                if (relocationCount >= 3) {
                    if (!ResourceUtils.NetworkUtils.isWifiConnected()) {
                        rl_checkin_tips.setVisibility(View.VISIBLE);
                        tv_tips_wifi.setVisibility(View.VISIBLE);
                        tv_tips_sign_inner.setVisibility(View.GONE);
                        tv_tips_sign_inner_click.setVisibility(View.GONE);
                    }
                }
                // Stops any running request first so the new one-shot request is the only one
                // reporting back.
                LocationLog.getInstance().stopLocating();
                startLocating();
                AnalyticsUtils.trackEvent("signcorrectposition");
            }
        });
        mTvSelectionCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackLocationCapture();
                finishWithCapture();
                AnalyticsUtils.trackEvent("signselectpic");
            }
        });

        mLvAddress.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Offline scrolling requests nothing and leaves the footer state as it is.
                if (!AppConfig2.isNetworkAvailable()) {
                    return;
                }
                // The Loading state set by loadNextPage blocks repeat requests until a result or
                // error changes it, and TheEnd stops paging for good.
                if (loadingFooter.getState() != LoadingFooter.State.Loading
                        && loadingFooter.getState() != LoadingFooter.State.TheEnd) {
                    // Example: 10 POIs plus the footer give totalItemCount 11, so a request fires
                    // once firstVisibleItem plus visibleItemCount reaches 4. The other checks skip
                    // lists holding only header and footer rows, and stop when every counted POI
                    // is shown.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - (pageSize - loadMoreItem)
                            && totalItemCount != 0
                            && totalItemCount != mLvAddress.getHeaderViewsCount() + mLvAddress.getFooterViewsCount()
                            && adapter.getCount() < poiCount) {
                        loadNextPage();
                    }
                }
            }
        });
        txtSearchedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen needs a valid centre; request code 1 is the one
                // onActivityResult handles.
                if (isValidLocation(currentLocation)) {
                    AnalyticsUtils.trackLocationSearch();
                    Intent intent = SearchLocationActivityV2.createIntent(CheckinSelectLocationActivity.this, currentLocation, false);
                    startActivityForResult(intent, 1);
                    AnalyticsUtils.trackEvent("selectionsearch");
                }
            }
        });
    }

    /**
     * 带拍照标记结束，不返回位置
     */
    private void finishWithCapture() {
        // Sends a null location with the capture flag true, so the caller tells the two outcomes
        // apart by the flag.
        finishWithResult(true, null);
    }

    /**
     * 带返回值的结束
     *
     * @param location
     */
    public void finishWithResult(boolean isCapture, YZJLocation location) {
        // Both the chosen-location and capture paths return RESULT_OK with the keys "location" and
        // "capyure".
        Intent data = new Intent();
        data.putExtra("location", location);
        data.putExtra("capyure", isCapture);
        setResult(RESULT_OK, data);
        this.finish();
    }

    /**
     * 启动定位
     */
    public void startLocating() {
        // Without a network it only shows a toast: no dialog and no location request.
        if (!ResourceUtils.NetworkUtils.isNetworkAvailable()) {
            ToastUtils2.showToast(this, getString(R.string.ext_159));
            return;
        }

        // The dialog is shown only while the activity is alive; cancelling it re-enables the
        // selection button.
        if (!ActivityUtils.isActivityGone(CheckinSelectLocationActivity.this)) {
            loadingDialog = new V9LoadingDialog(this, R.style.v9DialogStyle);
            loadingDialog.setMessage(getString(R.string.ext_160));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    mTvSelectionCheck.setEnabled(true);
                }
            });
        }

        // The "fromsign" entry uses the sign-specific request, which also dismisses the dialog on
        // success and may run the company range check.
        if ("fromsign".equals(fromwhere)) {
            locateOnceForSign();
        } else {
            locateOnce();
        }
    }

    /**
     * Reads fromwhere and sign_tip, so it must run after initFromIntent; it creates loadingFooter
     * before the scroll listener and result listener use it.
     */
    public void initLoadingFooter() {
        loadingLayout.setVisibility(View.VISIBLE);
        this.txtSearchedit.setHint(R.string.ext_158);
        loadingFooter = new LoadingFooter(this);
        loadingFooter.setTextColorRes(getResources().getColor(R.color.fc2));
        // Added as a non-selectable footer, so it takes no selection highlight of its own.
        mLvAddress.addFooterView(loadingFooter.getView(), null, false);
        if (!"fromsign".equals(fromwhere)) {
            mLayoutSelectionCheck.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(sign_tip)) {
            ToastUtils2.showToast(this, sign_tip);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and data is handled; the chosen search result is
        // forwarded at once and this activity finishes too. A missing "location_data" extra is
        // passed on as null.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == 1) {
                    YZJLocation poi = (YZJLocation) data.getSerializableExtra("location_data");
                    finishWithResult(false, poi);
                }
            }
        }
    }

    //位置签到专用定位
    private void locateOnceForSign() {
        // Each request builds its own default one-shot config with the global location permission
        // check turned on.
        LocationConfig locationConfig = LocationConfig.getDefaultOnce();
        locationConfig.setCheckGlobalLocPerm(true);
        LocationLog.getInstance().requestOnceLocation(locationConfig, new OnceLocationListener() {
            @Override
            public void onReceivedOnceLocation(int requestCode, LocationConfig config, YZJLocation yzjLocation) {
                currentLocation = yzjLocation;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Each fix recentres the map and reloads the list from page 1; the range check
                // runs only once relocationCount is above zero.
                moveMapAndReload(currentLocation);
                if (relocationCount > 0) {
                    checkInCompanyRange();
                }
                AnalyticsUtils.trackEvent("signcorrectpositionlocationok");
            }

            @Override
            public void onError(int requestCode, LocationConfig config, int resultCode, String message) {

                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                // Re-enables the selection button in case it was left disabled, and the toast
                // reuses the no-network message.
                mTvSelectionCheck.setEnabled(true);
                ToastUtils2.showToast(CheckinSelectLocationActivity.this, getString(R.string.ext_159));
                AnalyticsUtils.trackEvent("signcorrectpositionlocationfail");
            }
        });
    }

    /**
     * 滚动到底时调用，加载下一页的数据
     */
    private void loadNextPage() {
        // The footer goes to Loading first so onScroll stops asking, and pageIndex advances before
        // loadPoi reads it.
        loadingFooter.setState(LoadingFooter.State.Loading);
        pageIndex++;
        if (isValidLocation(currentLocation)) {
            loadPoi(currentLocation, false);
        }
    }

    /**
     * Needs a non-null currentLocation. It stops at the first company whose radius contains the
     * current location: with two companies, the first out of range and the second in range, the
     * loop breaks on the second and message 1 is sent. A null or empty list sends nothing.
     */
    private void checkInCompanyRange() {
        List<DCompanyLocation> locationList = companyLocation;
        if (locationList != null) {
            if (locationList.size() > 0) {
                boolean isCheckInCompanyRange = false;
                for (DCompanyLocation location : locationList) {
                    LatLng center1 = new LatLng(location.lat, location.lon);
                    LatLng center2 = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                    //判断本次地址是否在任意一个公司地址范围内
                    isCheckInCompanyRange = CheckinDataUtils.isWithinDistance(center2, center1, location.radius);
                    if (isCheckInCompanyRange) {
                        break;
                    }
                }
                if (isCheckInCompanyRange) {
                    mHandler.sendEmptyMessage(1);
                }
            }
        }
    }

    //非签到入口的定位
    private void locateOnce() {
        // On success the dialog stays up until the POI result or search error listener dismisses
        // it.
        LocationConfig locationConfig = LocationConfig.getDefaultOnce();
        locationConfig.setCheckGlobalLocPerm(true);
        LocationLog.getInstance().requestOnceLocation(locationConfig, new OnceLocationListener() {
            @Override
            public void onReceivedOnceLocation(int requestCode, LocationConfig config, YZJLocation yzjLocation) {
                currentLocation = yzjLocation;
                moveMapAndReload(currentLocation);
            }

            @Override
            public void onError(int requestCode, LocationConfig config, int resultCode, String message) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                mTvSelectionCheck.setEnabled(true);
                ToastUtils2.showToast(CheckinSelectLocationActivity.this, getString(R.string.ext_159));
            }
        });
    }

    /**
     * 重新定位，重新加载地址列表，最终清空列表，刷新地图
     *
     * @param location 定位到的坐标，变更地图用
     */
    private void moveMapAndReload(YZJLocation location) {
        // Resetting the page before resetAndLoad makes the first search after a new fix ask for
        // page 1.
        pageIndex = 1;
        updateMap(location);
        resetAndLoad(location);
    }

    /**
     * 重新请求地址，清空地址列表
     **/
    private void resetAndLoad(YZJLocation location) {
        // 清空数据
        if (poiList == null) {
            // Handing the emptied list to the adapter clears the old rows while the first page
            // loads; index is kept as it is.
            poiList = new ArrayList<>();
        } else {
            poiList.clear();
        }

        adapter.setLocations(poiList);
        adapter.setSelectedIndex(index);
        loadingLayout.setVisibility(View.VISIBLE);
        // Clears any end text left by a previous list before the new search starts.
        loadingFooter.setText("");
        loadPoi(location, true);
    }

    /**
     * Same map steps as updateMap but without its null check; onCreate calls it only after initMap
     * has set mapController.
     */
    private void centerMap(YZJLocation location) {
        LatLng customerLocation = new LatLng(location.getLatitude(), location.getLongitude());

        DailyAttendAMapCtrl.Builder builder = new DailyAttendAMapCtrl.Builder();
        builder.setLocation(customerLocation);
        mapController.updateCustomer(builder);
        mapController.moveToCustomerLocation(false);
    }

    /**
     * 位置经纬度是否有效
     */
    private boolean isValidLocation(YZJLocation location) {
        // Any location with a latitude or longitude of exactly 0 counts as invalid, as does null.
        return location != null && location.getLatitude() != 0 && location.getLongitude() != 0;
    }

    /**
     * 重新将位置标记到地图上
     */
    private void updateMap(final YZJLocation location) {
        // Returns quietly if the map has not been set up yet.
        if (mapController == null) {
            return;
        }
        LatLng customerLocation = new LatLng(location.getLatitude(), location.getLongitude());

        DailyAttendAMapCtrl.Builder builder = new DailyAttendAMapCtrl.Builder();
        builder.setLocation(customerLocation);
        mapController.updateCustomer(builder);
        mapController.moveToCustomerLocation(false);
    }

    /**
     * 地图Controller初始化
     */
    private void initMap(Bundle savedInstanceState) {
        MapView amapMapView = findViewById(R.id.iv_mapview);
        // The AMap MapView has to get the saved state in onCreate before the controller uses it.
        amapMapView.onCreate(savedInstanceState);

        mapController = new DailyAttendAMapCtrl.Builder()
                .setActivity(this)
                .build();
        mapController.setMapView(amapMapView);
        mapController.moveToCustomerLocation(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: intent data before the footer, views before listeners, adapter before
        // resetAndLoad, and the map before centerMap.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.checkin_select_location);
        initActionBar(this);
        initFromIntent();
        initViews();
        initLoadingFooter();
        bindListeners();
        adapter = new DASelectLocAdrAdapter(this);
        adapter.setSelectedIndex(index);
        mLvAddress.setAdapter(adapter);
        initMap(savedInstanceState);
        // Without a valid starting location nothing loads until the user relocates.
        if (isValidLocation(currentLocation)) {
            resetAndLoad(currentLocation);
            centerMap(currentLocation);
        }
    }

    //初始化数据
    private void initFromIntent() {
        Intent intent = getIntent();
        //定位结果
        currentLocation = (YZJLocation) intent.getSerializableExtra("sign_location");
        // Unchecked cast of the serialized extra; it stays null when the extra is missing.
        companyLocation = (List<DCompanyLocation>) ResourceUtils.cast(intent.getSerializableExtra("company_location"));
        fromwhere = intent.getStringExtra("fromwhere");
        sign_tip = intent.getStringExtra("sign_tip");
        // The listener owns the list state. Every result replaces poiList with posList, updates
        // poiCount, hides both loading views and rebinds the adapter with the kept index.
        poiSearch = new PoiLocationSearch(this, new EmptyLocationSearchListener() {
            @Override
            public void onPoiResults(int count, List<YZJLocation> posList, int loadType) {
                // Results that arrive after the activity is gone are dropped before they reach any
                // view.
                if (ActivityUtils.isActivityGone(CheckinSelectLocationActivity.this)) {
                    return;
                }
                poiCount = count;
                loadingLayout.setVisibility(View.GONE);
                loading_detail_map.setVisibility(View.GONE);
                poiList = posList;
                if (loadType == 0) {
                    loadingFooter.setState(LoadingFooter.State.Idle);
                    // Example for type 0: count 25 with 10 rows sets Idle, so scrolling can page;
                    // with 25 rows it sets TheEnd with the end text.
                    if (poiList != null && poiList.size() >= poiCount) {
                        //全部获取到了，隐藏footer
                        loadingFooter.setText(getString(R.string.ext_155));
                        loadingFooter.setState(LoadingFooter.State.TheEnd);
                    }
                } else if (loadType == 1) {
                    // For type 1 a non-empty list ends paging; an empty one leaves the footer
                    // state unchanged.
                    if (poiList != null && !poiList.isEmpty()) {
                        loadingFooter.setText(getString(R.string.ext_155));
                        loadingFooter.setState(LoadingFooter.State.TheEnd);
                    }
                    //不置空，直接下来就行了
                }
                adapter.setLocations(poiList);
                adapter.setSelectedIndex(index);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onSearchError(int rCode, String msg, int type) {
                if (ActivityUtils.isActivityGone(CheckinSelectLocationActivity.this)) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                // Any search error ends paging; type 0 also shows a long toast and the end text,
                // while type 1 clears the footer text.
                loadingFooter.setState(LoadingFooter.State.TheEnd);
                if (type == 0) {
                    ToastUtils2.showToast(getApplicationContext(), getString(R.string.get_near_build_fail), Toast.LENGTH_LONG);
                    loadingFooter.setText(getString(R.string.ext_155));
                } else if (type == 1) {
                    loadingFooter.setText("");
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }, TeamPrefs.getSignOutSearchRadius());
        poiSearch.setOptions(true, false, true, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing so it does not outlive the activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
