/*
 * Lets the user pick a place on a 2D AMap map with a paged list of nearby points of interest, and
 * on send returns a cropped map screenshot URL plus the chosen location to the caller. Creation
 * wires the POI searcher, views, list footer, adapter and map, then asks for one location fix. The
 * fix, a result from the search screen and each finished camera move all set a new centre and
 * restart the POI search from page 1 through searchAround, refreshPois and requestPois. Results
 * arrive in the listener built in initPoiSearcher, which replaces poiList and sets the footer
 * state that the scroll listener reads to decide when to fetch the next page. Sending requests a
 * screenshot, writes and uploads a JPEG, and only after the upload succeeds sets RESULT_OK and
 * finishes.
 */
package com.galvonex.checkin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.V9LoadingDialog;
import com.melvenix.android.util.NetworkUtils;
import com.galvonex.checkin.adapter.DASelectLocAdrAdapter;
import com.galvonex.checkin.homepage.control.CheckinMapController;
import com.galvonex.checkin.location.EmptyLocationSearchListener;
import com.galvonex.checkin.location.PoiLocationSearch;
import com.galvonex.checkin.utils.CheckinDataUtils;
import com.galvonex.location.LocationLog;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.location.data.config.LocationConfig;
import com.galvonex.location.listener.OnceLocationListener;
import com.galvonex.ui.activity.SearchLocationActivityV2;
import com.galvonex.utils.PathUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own camera and screenshot listener: the map controller reports finished camera moves
 * to onCameraChangeFinish, and getMapScreenShot delivers the bitmap to onMapScreenShot.
 */
public class ChatSelectLocationActivity extends SwipeBackActivity implements AMap.OnCameraChangeListener,
        AMap.OnMapScreenShotListener {

    private final String TAG = this.getClass().getSimpleName();

    private PoiLocationSearch poiSearcher;        //POI接口
    // 地图管理
    private CheckinMapController mapController;
    private DASelectLocAdrAdapter adapter;          //列表适配器
    private V9LoadingDialog loadingDialog;

    private LinearLayout loadingLayout;        //搜索 去后 的加载
    private LinearLayout loadingDetailMap;            //地图正在加载的 window
    private LoadingFooter loadingFooter;   //adapter 加载到最后 visible  loadingFooter

    private ListView listView;//显示列表

    /**
     * Refreshes keep this value rather than resetting it, so after a new search it points to the
     * same position in the new results, and sendLocation ignores it when it is past the end of
     * poiList.
     */
    private int index = 0;//选中的地理位置

    /**
     * Page for the next request: searchAround sets it back to 1 and loadNextPage adds one before
     * each page fetch.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * With pageSize 10 this leaves a margin of 10 - 3 = 7 rows, which the scroll listener
     * subtracts from totalItemCount to decide when to load more.
     */
    private int prefetchThreshold = 3;
    /**
     * Holds the total from the latest result callback and caps paging, since the scroll listener
     * loads more only while the adapter holds fewer rows than this.
     */
    private int poiCount = 0;//一次请求poi总的数量

    /**
     * This is the location that gets sent; it is set by a location fix, a search-screen result or
     * each finished camera move.
     */
    private YZJLocation currentLocation;//当前定位的经纬度 (整个地图都随之变化, 用于定位以及给用户显示!)

    private TextView searchEdit;    //搜索框

    /**
     * Each result callback replaces this list outright instead of appending to it; item clicks and
     * sendLocation read it.
     */
    private List<YZJLocation> poiList = new ArrayList<>();//当前页面POI

    private ImageView checkinSelectImage;//地图中间的定位标志

    /**
     * 新搜索返回的地址
     */
    private YZJLocation selectedLocation;

    /**
     * 初始化搜索
     */
    private void initPoiSearcher() {
        // Both callbacks return early when the activity is gone, so late results never touch
        // released views.
        EmptyLocationSearchListener locationSearchListener = new EmptyLocationSearchListener() {
            @Override
            public void onPoiResults(int page_size, List<YZJLocation> locationArrayList, final int direction) {

                // POI检索结果回调
                if (ActivityUtils.isActivityGone(ChatSelectLocationActivity.this)) {
                    return;
                }

                // Stored before the footer checks below, which compare the list size against it.
                poiCount = page_size;

                loadingLayout.setVisibility(View.GONE);
                loadingDetailMap.setVisibility(View.GONE);

                poiList = locationArrayList;

                // In the direction 0 branch the footer goes Idle so scrolling can fetch more,
                // unless the list already holds the full total: with poiCount 25 and 10 items it
                // stays Idle, and with poiCount 8 and 8 items it shows the end text and TheEnd.
                if (direction == 0) {
                    loadingFooter.setState(LoadingFooter.State.Idle);
                    if (poiList != null && poiList.size() >= poiCount) {
                        loadingFooter.setText(getString(R.string.ext_155));
                        loadingFooter.setState(LoadingFooter.State.TheEnd);
                    }
                } else if (direction == 1) {
                    // 翻页结果
                    if (poiList != null && !poiList.isEmpty()) {
                        // A page result with any items sets TheEnd, so the scroll listener asks
                        // for no further pages until a direction 0 result sets Idle again.
                        loadingFooter.setText(getString(R.string.ext_155));
                        loadingFooter.setState(LoadingFooter.State.TheEnd);
                    }
                }

                // The selection index is applied again unchanged, so the highlighted row keeps its
                // position across result sets.
                adapter.setLocations(poiList);
                adapter.setSelectedIndex(index);

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onSearchError(int errCode, final String desc, int direction) {
                if (ActivityUtils.isActivityGone(ChatSelectLocationActivity.this)) {
                    return;
                }

                loadingLayout.setVisibility(View.GONE);
                // Either direction leaves the footer at TheEnd, which stops scroll paging; only a
                // later direction 0 result returns it to Idle.
                loadingFooter.setState(LoadingFooter.State.TheEnd);

                // A direction 0 failure shows a long toast and the end text, while a direction 1
                // failure only clears the footer text.
                if (direction == 0) {
                    ToastUtils2.showToast(getApplicationContext(), getString(R.string.get_near_build_fail),
                            Toast.LENGTH_LONG);
                    loadingFooter.setText(getString(R.string.ext_155));
                } else if (direction == 1) {
                    loadingFooter.setText("");
                }

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

        };
        // The search radius is read from team preferences once, when the searcher is built.
        poiSearcher = new PoiLocationSearch(this, locationSearchListener, TeamPrefs.getSignOutSearchRadius());
        poiSearcher.setOptions(true, false, true, false);
    }

    /**
     * Every request uses an empty keyword with the current pageIndex and pageSize; initiative is
     * true for fresh searches from refreshPois and false for page loads.
     */
    private void requestPois(YZJLocation requestLocation, boolean initiative) {
        poiSearcher.startSearch(requestLocation, "", pageIndex, pageSize, initiative);
    }

    /**
     * 定位
     */
    private void requestOnceLocation() {
        LocationLog.getInstance().requestOnceLocation(new OnceLocationListener() {

            @Override
            public void onReceivedOnceLocation(int requestID, LocationConfig locationConfig, YZJLocation result) {
                // 作为搜索的中心
                YZJLocation correctLocation = new YZJLocation(result.getLatitude(), result.getLongitude());
                // The fix is copied into a fresh object that carries only the coordinates and the
                // address fields set here, and it becomes the first search centre.
                correctLocation.setProvince(result.getProvince());
                correctLocation.setCity(result.getCity());
                correctLocation.setDistrict(result.getDistrict());
                correctLocation.setStreet(result.getStreet());
                correctLocation.setFeatureName(result.getFeatureName());
                correctLocation.setAddress(result.getAddress());
                correctLocation.setDirection(result.getDirection());
                // Both fields now refer to the same object, so the search box and page loads use
                // this fix as their centre.
                currentLocation = correctLocation;
                selectedLocation = currentLocation;
                LatLng currentLatlng = new LatLng(result.getLatitude(), result.getLongitude());
                // The controller is built in initMap, which onCreate runs before startLocating, so
                // in that order the map records the fix and its camera moves there.
                if (mapController != null) {
                    mapController.setRecordLocation(currentLatlng);
                    mapController.moveToRecordLocation();
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                searchAround(currentLocation);

                AnalyticsUtils.trackEvent("signcorrectpositionlocationok");
            }

            @Override
            public void onError(int requestId, LocationConfig locationConfig, int errorCode, String errorMessage) {
                if (ActivityUtils.isActivityGone(ChatSelectLocationActivity.this)) {
                    return;
                }

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // On failure no POI search starts, so the list stays empty, and the location
                // request is stopped.
                stopLocating();
                AnalyticsUtils.trackEvent("signcorrectpositionlocationfail");
            }
        });
    }

    /**
     * The state is set to Loading first because the scroll listener returns while Loading, which
     * keeps it from firing a second request for the same page; the page is searched around
     * selectedLocation.
     */
    private void loadNextPage() {
        loadingFooter.setState(LoadingFooter.State.Loading);
        pageIndex += 1;
        requestPois(selectedLocation, false);
    }

    /**
     * The list is emptied and the loading layout shown before the request, so old rows never sit
     * beside new results; the footer text is cleared, but its state is left for the result
     * callback to set.
     */
    private void refreshPois(YZJLocation requestLocation) {
        if (poiList == null) {
            poiList = new ArrayList<>();
        } else {
            poiList.clear();
        }
        adapter.setLocations(poiList);
        adapter.setSelectedIndex(index);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingFooter.setText("");

        requestPois(requestLocation, true);
    }


    /**
     * Every new centre passes through here, so paging always restarts at page 1.
     */
    private void searchAround(YZJLocation pushedData) {

        pageIndex = 1;
        refreshPois(pushedData);
    }


    /**
     * MapView.onCreate must receive savedInstanceState before the map can draw. On first creation
     * currentLocation is still null here, because the fix arrives only after startLocating.
     */
    private void initMap(Bundle savedInstanceState) {
        MapView view = (MapView) findViewById(R.id.iv_mapview);
        view.onCreate(savedInstanceState);
        CheckinMapController.Builder builder = new CheckinMapController.Builder().setActivity(this);
        mapController = builder.build();

        mapController.initMap(view, currentLocation);
        mapController.setOnCameraChangeListener(this);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();

        titleBar.setTopTextColor(R.color.black);
        titleBar.setRightBtnTextColor(R.color.black);
        // 8 is the value of View.GONE, so the divider line under the title is hidden.
        titleBar.setTitleDivideLineVisibility(8);
        titleBar.setActionBarBackgroundDrawableId(R.color.checkin_title_gray);

        titleBar.setLeftBtnText(getString(R.string.cancel));
        titleBar.setRightBtnText(getString(R.string.send));
        titleBar.setTopTitle(R.string.chat_select_location_title);

        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The centre marker is hidden before the screenshot is requested; the failure
                // paths in onMapScreenShot show it again, and on success the screen finishes.
                if (checkinSelectImage != null) {
                    checkinSelectImage.setVisibility(View.INVISIBLE);
                }
                mapController.getMapScreenShot(ChatSelectLocationActivity.this);
            }
        });
    }

    /**
     * This must run before initFooter and bindListeners, which use the views found here.
     */
    public void initViews() {
        listView = (ListView) findViewById(R.id.list_address);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        loadingDetailMap = (LinearLayout) findViewById(R.id.loading_detail_map);
        searchEdit = (TextView) findViewById(R.id.txtSearchedit);
    }

    public void bindListeners() {
        // 列表
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check skips positions beyond poiList, such as the footer row.
                if (position < poiList.size()) {
                    //刷新显示索引所在
                    index = position;
                    adapter.setSelectedIndex(position);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Nothing loads while offline, while a page is loading, or after the end has been
                // reached.
                if (!AppConfig2.isNetworkAvailable()) {
                    return;
                }

                if (loadingFooter.getState() == LoadingFooter.State.Loading
                        || loadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }

                // Example with 10 rows plus the footer: totalItemCount is 11, so a load starts
                // once firstVisibleItem + visibleItemCount reaches 11 - 7 = 4. The count checks
                // skip an empty list or one that holds only the footer, and they stop once the
                // adapter has poiCount rows.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - (pageSize - prefetchThreshold)
                        && totalItemCount != 0
                        && totalItemCount != listView.getHeaderViewsCount() + listView.getFooterViewsCount()
                        && adapter.getCount() < poiCount) {
                    loadNextPage();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen opens only once a centre exists; request code 1 is matched in
                // onActivityResult.
                if (selectedLocation != null) {
                    AnalyticsUtils.trackSearchLocationClick();
                    Intent intent = SearchLocationActivityV2.createIntent(
                            ChatSelectLocationActivity.this, selectedLocation, true);
                    startActivityForResult(intent, 1);

                    AnalyticsUtils.trackEvent("selectionsearch");
                }
            }
        });
    }

    /**
     * The chosen row's address and feature name are written onto the passed location object
     * itself, which is then returned with the image URL under the picid and location extras. When
     * index is out of range, the location goes back without those fields changed.
     */
    public void sendLocation(YZJLocation currentLocation, String imageUrl, int index) {

        if(poiList != null && poiList.size() > index ) {
            currentLocation.setAddress(poiList.get(index).getAddress());
            currentLocation.setFeatureName(poiList.get(index).getFeatureName());
        }

        Intent intent = new Intent();
        intent.putExtra("picid", imageUrl);
        intent.putExtra("location", currentLocation);

        setResult(RESULT_OK, intent);

        finish();

    }

    /**
     * Without network only a toast appears and no fix is requested. The dialog is skipped when the
     * activity is gone, but the fix is still requested; cancelling the dialog stops locating.
     */
    public void startLocating() {

        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils2.showToast(this, getString(R.string.chat_select_location_failed));
        } else {
            if (!ActivityUtils.isActivityGone(this)) {
                loadingDialog = new V9LoadingDialog(this, R.style.v9DialogStyle);
                loadingDialog.setMessage(getString(R.string.ext_160));
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        stopLocating();
                    }
                });
            }

            requestOnceLocation();
        }

    }

    public void stopLocating() {
        LocationLog.getInstance().stopLocating();
    }

    /**
     * onCreate calls this before it sets the adapter, and older Android versions require ListView
     * footers to be added before setAdapter.
     */
    public void initFooter() {
        loadingLayout.setVisibility(View.VISIBLE);
        searchEdit.setHint(R.string.ext_158);
        loadingFooter = new LoadingFooter(this);
        loadingFooter.setTextColorRes(getResources().getColor(R.color.fc2));
        // Passing false makes the footer row unselectable.
        listView.addFooterView(loadingFooter.getView(), null, false);
        checkinSelectImage = (ImageView) findViewById(R.id.iv_checkin_select_location);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 from the search screen is handled here. The chosen place replaces
        // both centres, moves the map and restarts the list.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                YZJLocation locationResult = (YZJLocation) data.getSerializableExtra("location_data");
                if (locationResult != null) {
                    currentLocation = locationResult;
                    selectedLocation = currentLocation;
                    LatLng currentLatlng = new LatLng(locationResult.getLatitude(), locationResult.getLongitude());
                    if (mapController != null) {
                        mapController.setRecordLocation(currentLatlng);
                        mapController.moveToRecordLocation();
                    }
                    searchAround(currentLocation);
                }
            }
        }
    }

    /**
     * Order matters here: views come before the footer, the footer before the adapter, and the map
     * controller before startLocating, whose callback moves the camera through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkin_chat_select_location);
        initActionBar(this);

        initPoiSearcher();
        initViews();
        initFooter();
        bindListeners();
        adapter = new DASelectLocAdrAdapter(this);
        adapter.setSelectedIndex(index);
        listView.setAdapter(adapter);
        initMap(savedInstanceState);
        startLocating();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog that is still showing is closed here, and location updates are stopped as the
        // screen is destroyed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        LocationLog.getInstance().stopLocating();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Locating stops whenever the screen is paused.
        this.stopLocating();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * The location is built from the camera target with coordinates only, so any address or
     * feature name it is sent with comes from the selected row in sendLocation.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        YZJLocation center = new YZJLocation();

        center.setLatitude(cameraPosition.target.latitude);
        center.setLongitude(cameraPosition.target.longitude);

        // The list reloads around the camera centre from page 1, and
        // selectedLocation does not change here.
        searchAround(center);

        // The new centre is recorded without moving the camera, since the camera is already there.
        LatLng currentLatlng = new LatLng(center.getLatitude(), center.getLongitude());
        if (mapController != null) {
            mapController.setRecordLocation(currentLatlng);
        }
        currentLocation = center;
        // 创建平移动画
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -40, 0);
        // 设置动画执行之后是否停留在执行结束的状态
        translateAnimation.setFillAfter(true);
        // The marker drops from 40 px above its place and settles with a bounce over 1000 ms;
        // fillAfter keeps it at the end position.
        translateAnimation.setInterpolator(new BounceInterpolator());
        // 设置执行事件
        translateAnimation.setDuration(1000);
        // 执行动画
        checkinSelectImage.startAnimation(translateAnimation);
    }

    @Override
    public void onMapScreenShot(Bitmap map) {

        FileOutputStream fos = null;
        // Screenshots go into an AMapScreenShot folder under the image directory. mkdir creates
        // only that last level, and each file is named by the current time in milliseconds.
        String fPath = PathUtils.getImageDir() + "AMapScreenShot";
        File fileDir = new File(fPath);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }

        // 随机生成图片文件名，相当于是用系统当前时间就是文件名
        String fileName = System.currentTimeMillis() + ".jpg";
        // 创建文件
        File file = new File(fileDir, fileName);

        try {
            fos = new FileOutputStream(file);
            // A mutable RGB_565 copy is cropped by 60 px on the left, 150 px at the top and 100 px
            // at the bottom, so a 1080 x 1920 shot becomes 1020 x 1670, and is then written as
            // JPEG at quality 40.
            Bitmap newBitmap = map.copy(Bitmap.Config.RGB_565, true);
            // 将map压缩写进fos文件
            Bitmap result = Bitmap.createBitmap(newBitmap, 60, 150, newBitmap.getWidth() - 60,
                    newBitmap.getHeight() - 250);
            result.compress(Bitmap.CompressFormat.JPEG, 40, fos);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // If the file could not be created, the marker comes back, a toast shows and no upload
        // starts.
        if (!file.exists()) {
            checkinSelectImage.setVisibility(View.VISIBLE);
            ToastUtils2.showToastRes(this, R.string.chat_select_location_send_pic_failed);
            return;
        }

        // Any earlier dialog is closed before a new upload dialog takes over the field.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (!ActivityUtils.isActivityGone(this)) {
            loadingDialog = new V9LoadingDialog(this, R.style.v9DialogStyle);
            loadingDialog.setMessage(getString(R.string.chat_select_location_send_pic));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
            // Cancelling only hides the dialog; the upload keeps running and its callback still
            // fires.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
        // On success the map centre in currentLocation is sent with the uploaded URL and the
        // selected row's address. On failure the marker comes back, so the user can press send
        // again.
        CheckinDataUtils.uploadShareFile(file.getAbsolutePath(), "xuntong",
                new CheckinDataUtils.ShareUploadCallback() {
                    @Override
                    public void onUploaded(String url) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        AnalyticsUtils.trackLocationSent();

                        // sendLocation calls finish, so this callback ends the screen.
                        sendLocation(currentLocation, url, index);

                    }

                    @Override
                    public void onUploadFailed() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        checkinSelectImage.setVisibility(View.VISIBLE);
                        ToastUtils2.showToastRes(ChatSelectLocationActivity.this, R.string.chat_select_location_send_pic_failed);
                    }
                });
    }
}
