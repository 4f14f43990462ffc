/*
 * Shows a location passed in by the previous screen on a map, marks the user's own position beside
 * it, and hands navigation off to an external map app. onCreate reads the YZJLocation extra into
 * the location, mTitle and mContent fields, fills the text views, builds the map controller, marks
 * the passed location and then asks for one fix of the user's position without moving the camera.
 * The relocate button asks for another fix and recenters the camera. The navigation button opens a
 * bottom dialog whose choice builds a route or marker intent from the same shared fields. Locating
 * is stopped on pause, destroy, loading-dialog cancel and location error.
 */
package com.galvonex.checkin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.IconBottomDialog;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.V9LoadingDialog;
import com.galvonex.checkin.homepage.control.CheckinMapController;
import com.galvonex.location.LocationLog;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.location.data.config.LocationConfig;
import com.galvonex.location.listener.OnceLocationListener;

import java.util.ArrayList;
import java.util.List;

public class ChatShowLocationActivity extends SwipeBackActivity {

    private final String TAG = this.getClass().getSimpleName();

    private TextView navigationButton;

    /**
     * Replaced on each requestLocation call; the callbacks dismiss whichever dialog is current at
     * that time.
     */
    private V9LoadingDialog loadingDialog;

    private ImageView relocateButton;

    //地图
    private CheckinMapController mapPresenter;
    /**
     * Built once in initViews and only shown by the navigation button.
     */
    private IconBottomDialog locationDialog;
    /**
     * Dispatches on the item's string resource id rather than its position, so the item order set
     * in initViews can change freely; reads the location field set by readLocationFromIntent.
     */
    private IconBottomDialog.OnItemClickListener bottomDialogListener = new IconBottomDialog.OnItemClickListener() {
        @Override
        public void onItemClick(int position, int topTxtId) {
            switch (topTxtId) {
                case R.string.chat_type_choose_location_tencent_txt://腾讯地图
                    openTencentMap(location.getLatitude(), location.getLongitude(), mTitle);//mTitle记载了具体的位置信息
                    break;
                case R.string.chat_type_choose_location_amap_txt://高德地图
                    openAmapRoute(location.getLatitude(), location.getLongitude(), mTitle);//mTitle记载了具体的位置信息
                    break;
                case R.string.chat_type_choose_location_baidu_txt://百度地图
                    openBaiduMap(location.getLatitude(), location.getLongitude(), mTitle, mContent);
                    break;
            }
        }
    };

    /**
     * Builds a marker URI from the coordinates, title and content, e.g. latitude 30.5 and
     * longitude 114.3 give "location=30.5,114.3"; coord_type=gcj02 declares the coordinate system,
     * and nothing happens when no app resolves the URI.
     */
    private void openBaiduMap(double latitude, double longitude, String mTitle, String mContent) {
        StringBuffer stringBuffer = new StringBuffer()
                .append("baidumap://map/marker?location=")
                .append(latitude).append(",").append(longitude)
                .append("&title=").append(mTitle)
                .append("&content=").append(mContent)
                .append("&traffic=").append("off")
                .append("&mode=driving")//导航模式
                .append("&coord_type=gcj02");// 坐标系类型

        Uri uri = Uri.parse(stringBuffer.toString());
        Intent intent = new Intent();
        intent.setData(uri);

        // Without this check startActivity would throw ActivityNotFoundException when no installed
        // app handles the scheme.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Shared by the map setup, the passed-location marker and all three navigation intents.
     */
    private YZJLocation location;

    /**
     * A zero latitude or a zero longitude counts as no location, e.g. latitude 0 with longitude
     * 114.3 is rejected and no marker is drawn.
     */
    private boolean hasValidLocation() {
        return location != null && location.getLatitude() != 0 && location.getLongitude() != 0;
    }

    // 上一个页面打开该页面，解析传递过来的位置信息的对象值
    private void readLocationFromIntent() {
        // The feature name becomes the title and the address the content, used both for the text
        // views and as names in the navigation URIs.
        location = (YZJLocation) getIntent().getSerializableExtra("show_location");
        mTitle = location.getFeatureName();
        mContent = location.getAddress();
    }

    private String mTitle;
    private String mContent;

    /**
     * setPackage limits the route-plan intent to that one package; dlat and dlon are the
     * destination and dname its label, and when nothing resolves the call goes to
     * AMapUtils.getLatestAMapApp instead.
     */
    private void openAmapRoute(double latitude, double longitude, String mTitle) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage("com.autonavi.minimap");
        intent.setData(Uri.parse("amapuri://route/plan/?"
                + "dlat=" + latitude
                + "&dlon=" + longitude
                + "&dname=" + mTitle
                + "&dev=0&t=0"));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {//未安装
            AMapUtils.getLatestAMapApp(getApplicationContext());
        }
    }

    /**
     * Builds a driving route-plan URI with the title as destination name and "latitude,longitude"
     * as tocoord; nothing happens when no app resolves it.
     */
    private void openTencentMap(double latitude, double longitude, String mTitle) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("qqmap://map/routeplan?type=drive" + "&to=" + mTitle + "&tocoord=" + latitude + "," + longitude));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Marks the passed location as the record location and moves the camera to it; with no
     * controller yet it does nothing.
     */
    private void showLocationOnMap(YZJLocation location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        CheckinMapController.Builder markOptions = new CheckinMapController.Builder();
        markOptions.setLocation(latLng);
        if (mapPresenter != null) {
            mapPresenter.updateRecordLocation(markOptions);
            mapPresenter.moveToRecordLocation();
        }
    }

    /**
     * 单次的重定位的逻辑
     *
     * @param needMoveToLocation 是否需要将定位的地点在地图上面显示中心点
     */
    private void requestLocation(final boolean needMoveToLocation) {
        // With no network it shows a toast and returns before any dialog or request is made.
        if (!ResourceUtils.NetworkUtils.isNetworkConnected()) {
            ToastUtils2.showToast(this, getString(R.string.ext_159));
            return;
        }
        loadingDialog = new V9LoadingDialog(this, R.style.v9DialogStyle);
        loadingDialog.setMessage(getString(R.string.ext_160));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        // Back cancels the dialog, since outside touches are disabled, and the cancel also stops
        // the pending request.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                stopLocating();
            }
        });

        // A one-shot request: a fix marks the user's own position as the inner location, separate
        // from the record marker.
        LocationLog.getInstance().requestOnceLocation(new OnceLocationListener() {
            @Override
            public void onReceivedOnceLocation(int locatingSource, LocationConfig locationConfig, YZJLocation location) {
                //定位成功
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                if (mapPresenter != null) {
                    CheckinMapController.Builder markOptions = new CheckinMapController.Builder();
                    markOptions.setLocation(latLng);
                    mapPresenter.updateInnerLocation(markOptions);
                }
                // Only the relocate button passes true; onCreate passes false so the camera stays
                // on the passed location.
                if (mapPresenter != null && needMoveToLocation) {
                    mapPresenter.resetCamera();
                }
                // The dialog may already be gone if the user cancelled it.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                //打点：成功定位的次数
                AnalyticsUtils.trackEvent("signcorrectpositionlocationok");
            }

            @Override
            public void onError(int locatingSource, LocationConfig locationConfig, int code, String msg) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Errors close the dialog and stop locating without telling the user.
                stopLocating();
                //打点：失败定位的次数
                AnalyticsUtils.trackEvent("signcorrectpositionlocationfail");
            }
        });
    }

    /**
     * 初始化地图视图
     */
    private void initMapView(Bundle savedInstanceState) {
        MapView mapView = findViewById(R.id.iv_mapview);
        // The MapView must receive the saved state before the controller uses it.
        mapView.onCreate(savedInstanceState);
        mapPresenter = new CheckinMapController.Builder().setActivity(this).build();
        // Uses the location field, so readLocationFromIntent must run first.
        mapPresenter.initMap(mapView, location);//设置定位到的位置
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        mTitleBar.setTopTextColor(R.color.black);
        mTitleBar.setRightBtnTextColor(R.color.black);
        mTitleBar.setTitleDivideLineVisibility(View.GONE);//设置底部的actionbar 横向的分线消失
        mTitleBar.setActionBarBackgroundDrawableId(R.color.checkin_title_gray);//设置actionbar的颜色 背景
        mTitleBar.setTopTitle(R.string.chat_show_location_title);
        getTitleBar().setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top-left button closes the screen.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.checkin_chat_show_location);
        // Order matters: the location must be read before the texts and map use it, the buttons
        // are assigned in initViews before listeners are bound, and the controller must exist
        // before showLocationOnMap.
        initActionBar(this);
        readLocationFromIntent();//读取参数
        initViews();//初始化view对象
        bindClickListeners();//添加监听事件
        initMapView(bundle);//设置地图视图相关
        if (hasValidLocation()) showLocationOnMap(location);
        requestLocation(false);//定位自己的位置，不移动地图中心
    }

    public void initViews() {
        TextView titleText = (TextView) findViewById(R.id.tv_location_title);
        TextView contentText = (TextView) findViewById(R.id.tv_location_content);
        titleText.setText(mTitle);
        contentText.setText(mContent);
        relocateButton = (ImageView) findViewById(R.id.iv_checkin_relocation);
        navigationButton = (TextView) findViewById(R.id.tv_location_navigation);

        locationDialog = new IconBottomDialog(this);
        locationDialog.setOnItemClickListener(bottomDialogListener);
        // Each pair holds the item's label string id first; the listener keys on that id.
        List<Pair<Integer, Integer>> data = new ArrayList<Pair<Integer, Integer>>();
        data.add(0, new Pair<Integer, Integer>(R.string.chat_type_choose_location_amap_txt, 0));
        data.add(1, new Pair<Integer, Integer>(R.string.chat_type_choose_location_baidu_txt, 0));
        data.add(2, new Pair<Integer, Integer>(R.string.chat_type_choose_location_tencent_txt, 0));
        locationDialog.setData(data);
    }

    public void stopLocating() {
        // Called from onPause, onDestroy, the dialog cancel and the error callback.
        LocationLog.getInstance().stopLocating();
    }

    public void bindClickListeners() {
        //点击按钮 使定位的地图界面中心 当前位置在地图界面的中心
        relocateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // True makes a successful fix reset the camera.
                requestLocation(true);
                AnalyticsUtils.trackEvent("signcorrectposition");
            }
        });
        //导航
        navigationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationDialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocating();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing restarts locating on resume; only the relocate button asks again.
        stopLocating();
    }

}
