/*
 * Lets the user pick a check-in point on an AMap 2D map and hands it back to the caller or on to
 * the next setup screen. The point under the map centre is the selection: camera moves update the
 * shared currentLat/currentLng, and each finished move runs a nearby POI search and redraws the
 * range circle. onPoiSearched selects the best POI; when there are no POIs it falls back to a
 * reverse-address lookup through PoiLocationSearch, whose listener selects the first result. Every
 * selection goes through updateSelectedPoint, which copies it into checkPointInfo and the two text
 * views. Launchers pass the existing point list through the ObjectHolder2 singleton, which
 * readIntentExtras reads once and then clears.
 */
package com.galvonex.checkin.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.SearchCheckPointActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.RequestCodes;
import com.galvonex.checkin.domain.CheckPointInfo;
import com.galvonex.checkin.domain.SignPointInfo;
import com.galvonex.checkin.location.EmptyLocationSearchListener;
import com.galvonex.checkin.location.PoiLocationSearch;
import com.galvonex.location.LocationLog;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.location.data.config.LocationConfig;
import com.galvonex.location.listener.OnceLocationListener;

import java.util.ArrayList;
import java.util.List;

public class MobileSetCheckPointMapActivity extends SwipeBackActivity
      implements View.OnClickListener, PoiSearch.OnPoiSearchListener {

   /**
    * Map view whose lifecycle callbacks are forwarded from the matching activity callbacks further
    * down.
    */
   private MapView mapView;

   private TextView positionNameView, addressView;

   /**
    * Coordinates of the point being selected, kept in step with the map centre; a value of 0 in
    * either one is treated as "not known yet" by locateCurrent and searchPois.
    */
   private double currentLat;
   private double currentLng;

   /**
    * A new search object and query are built for every searchPois call, so only the latest
    * request's listener wiring is kept here.
    */
   private PoiSearch poiSearch;

   private PoiSearch.Query poiQuery;

   //将标记坐标点放在屏幕中心,滑动时实时刷新
   private double cameraLat;
   private double cameraLng;

   private ImageView locationResetButton;

   //标记POI列表
   private ArrayList<PoiItem> pois = new ArrayList<>();

   /**
    * One-shot flag set after a point is taken from the search screen, so the POI search caused by
    * the following camera move does not overwrite that point.
    */
   private boolean ignoreNextSelection = false;

   /**
    * Launch mode; submitResult acts only on "fromEdit" or "fromAdd" and does nothing for any other
    * value, including null.
    */
   private String fromWhere;

   //打卡点
   private CheckPointInfo checkPointInfo;
   /**
    * Range passed by startForEdit, 0 when absent; drawRadiusCircle uses it first when it is
    * positive.
    */
   private int radius;

   //已有的打卡点信息
   private List<SignPointInfo> signPoints;

   /**
    * Radius from the "offset" extra, the second choice in drawRadiusCircle.
    */
   private int mOffset = 0;
   /**
    * True only when the caller passed KEY_FROM_OPERATION with the value 1; it changes what the
    * submit button does.
    */
   private boolean fromOperation = false;
   private final static String KEY_FROM_OPERATION = "from_operation";
   private YZJLocation currentLocation;
   /**
    * Device fix from the one-shot location, kept apart from currentLat/currentLng so the reset
    * button can return to it after the user has panned away.
    */
   private double locationLat, locationLng;
   private String navTitle = "";
   private String btnTitle = "";

   private AMap mAMap;

   /**
    * Performs the reverse-address lookups for requestAddress; its results arrive in the listener
    * built in startLocating.
    */
   private PoiLocationSearch locationHelper;

   private MarkerOptions markerOptions;
   private CircleOptions circleOptions;

   @Override
   protected void onPreCreateLayout() {
      super.onPreCreateLayout();
      // An empty navTitle falls back to the default title resource.
      if (!TextUtils.isEmpty(navTitle)) {
         titleBar.setTopTitle(navTitle);
      } else {
         titleBar.setTopTitle(R.string.sign_set_point);
      }
      titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
      titleBar.setSystemStatusBg(this);
      titleBar.setRightBtnStatus(View.INVISIBLE);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.act_mobile_setcheckpoint_map);

      mapView = (MapView) findViewById(R.id.set_checkpoint_mapView);
      // MapView must get onCreate with the saved state before getMap is used in initMap.
      mapView.onCreate(savedInstanceState);

      // The search helper is built first so it exists before any POI search can fall back to
      // requestAddress.
      startLocating();

      // Extras must be read before initViews, which reads checkPointInfo and btnTitle, and before
      // locateCurrent, which checks the coordinates of an edited point.
      readIntentExtras();

      initActionBar(this);

      initViews();

      // Runs last because its location callback shows locationResetButton, which initViews looks
      // up.
      locateCurrent();
   }

   /**
    * 创建周边位置搜索，结果返回后默认选中第一个位置
    */
   private void startLocating() {
      locationHelper = new PoiLocationSearch(this,
            new EmptyLocationSearchListener() {
               @Override
               public void onPoiResults(int errorCode,
                     List<YZJLocation> locList, int geoType) {
                  // The lookup is asynchronous, so a result that arrives after the screen has
                  // closed is dropped.
                  if (ActivityUtils.isActivityGone(MobileSetCheckPointMapActivity.this)) {
                     return;
                  }
                  if (pois != null && !pois.isEmpty()) {
                     pois.clear();
                  }
                  //当前的位置消息
                  if (locList != null && !locList.isEmpty()) {
                     // This local hides the field of the same name only inside this block; the
                     // fallback below reads the field that locateCurrent stored.
                     YZJLocation currentLocation = locList.get(0);
                     PoiItem poiItem = new PoiItem("",
                           new LatLonPoint(currentLocation.getLatitude(),
                                 currentLocation.getLongitude()),
                           currentLocation.getFeatureName(),
                           currentLocation.getAddress());
                     if (pois != null) {
                        pois.add(poiItem);
                     }
                  }
                  //若该地址下周边无标记信息
                  if (pois == null || pois.isEmpty()) {
                     if (pois == null) {
                        pois = new ArrayList<>(1);
                     }
                     //将当前位置作为标记
                     if (currentLocation != null && !StringUtils2.isEmpty(
                           currentLocation.getAddress())) {
                        // In this fallback the address is used as both title and snippet, so the
                        // name line shows the address.
                        PoiItem poiItem = new PoiItem("",
                              new LatLonPoint(currentLocation.getLatitude(),
                                    currentLocation.getLongitude()),
                              currentLocation.getAddress(),
                              currentLocation.getAddress());
                        pois.add(poiItem);
                     }
                  }
                  // With neither a lookup result nor a usable stored address, the current
                  // selection is left unchanged.
                  if (pois.isEmpty()) {
                     return;
                  }
                  //默认选中第一个标记
                  updateSelectedPoint(pois.get(0).getSnippet(),
                        pois.get(0).getTitle(),
                        pois.get(0).getLatLonPoint().getLatitude(),
                        pois.get(0).getLatLonPoint().getLongitude());
               }

               @Override
               public void onSearchError(int errorCode, String searchKey,
                     int reqType) {
                  if (ActivityUtils.isActivityGone(MobileSetCheckPointMapActivity.this)) {
                     return;
                  }
                  ToastUtils2.showToast(getApplicationContext(),
                        getString(R.string.get_near_build_fail), 1);
               }
            }, TeamPrefs.getSignOutSearchRadius());
      // Flags for the search helper; their meaning is defined by PoiLocationSearch.
      locationHelper.setOptions(true, false, true, false);
   }

   /**
    * 编辑打卡点
    */
   public static void startForEdit(Activity activity, String fromWhere,
         int range, CheckPointInfo checkPointInfo, int requestCode) {
      Intent intent = new Intent();
      intent.setClass(activity, MobileSetCheckPointMapActivity.class);
      intent.putExtra("fromWhere", fromWhere);
      intent.putExtra("tv_sign_bound_content", range);
      intent.putExtra("setcheckpointinfokey", checkPointInfo);
      activity.startActivityForResult(intent, requestCode);

      AnalyticsUtils.trackEvent("signin_add_checkpoint");
   }

   /**
    * 添加打卡点
    */
   public static void startForAdd(Activity activity, String fromWhere,
         List<SignPointInfo> signPoints, int requestCode) {
      Intent intent = new Intent();
      intent.setClass(activity, MobileSetCheckPointMapActivity.class);
      intent.putExtra("fromWhere", fromWhere);
      ObjectHolder2.getInstance().setObject(signPoints);
      activity.startActivityForResult(intent, requestCode);

      AnalyticsUtils.trackEvent("signin_add_checkpoint");
   }

   /**
    * 更新当前点信息
    */
   private void updateSelectedPoint(String address, String positionName,
         double lat,
         double lng) {
      // Consumes the flag set in onActivityResult: exactly one later selection is skipped, then
      // selections resume.
      if (ignoreNextSelection) {
         ignoreNextSelection = false;
         return;
      }
      currentLat = lat;
      currentLng = lng;
      // checkPointInfo is non-null here because readIntentExtras creates an empty one when none
      // was passed.
      checkPointInfo.positionName = positionName;
      checkPointInfo.address = address;
      checkPointInfo.lat = lat;
      checkPointInfo.lng = lng;
      showPosition(positionName, address);
   }

   /**
    * 移动当前位置到地图中心
    */
   private void moveToLocation() {
      // A 0 in either coordinate means no device fix was received yet, so a new location request
      // is made instead of moving the camera.
      if (locationLat == 0 || locationLng == 0) {
         locateCurrent();
         return;
      }
      if (mAMap != null) {
         CameraUpdate mCameraUpdate = CameraUpdateFactory
               .newLatLngZoom(new LatLng(locationLat, locationLng), 17);
         mAMap.animateCamera(mCameraUpdate);
      }
   }

   private void initMap() {
      // Runs once; later calls find mAMap already set and do nothing.
      if (mAMap == null) {
         try {
            mAMap = mapView.getMap();
         } catch (OutOfMemoryError osm) {
            osm.printStackTrace();
            mapView.setVisibility(View.GONE);
         }
         if (mAMap != null) {
            setupMap();
         }
      }
   }

   /**
    * 设置一些AMap的属性
    */
   private void setupMap() {
      // currentLat/currentLng come from the edited point or from the device fix, depending on
      // which path called initMap.
      LatLng curPoi = new LatLng(currentLat, currentLng);
      markerOptions = createMarkerOptions();
      markerOptions.position(curPoi);

      mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
         @Override
         public void onCameraChange(CameraPosition cameraPosition) {
            // While dragging, the selection follows the map centre; with no target the circle
            // centre keeps the last selected point.
            if (cameraPosition != null && cameraPosition.target != null) {
               currentLat = cameraPosition.target.latitude;
               currentLng = cameraPosition.target.longitude;
               cameraLat = cameraPosition.target.latitude;
               cameraLng = cameraPosition.target.longitude;
            } else {
               cameraLat = currentLat;
               cameraLng = currentLng;
            }
         }

         @Override
         public void onCameraChangeFinish(CameraPosition cameraPosition) {
            // Searches only once a move has ended, so each drag makes one POI search and one
            // circle redraw.
            searchPois();
            drawRadiusCircle();
         }
      });
      // 移动镜头到当前的位置
      mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curPoi, 17));
      // 设置地图的点击事件
      mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
         @Override
         public void onMapClick(LatLng latLng) {
            // A tap moves the selection and recentres the camera on it; the search is started here
            // as well as from the camera-change callback.
            currentLat = latLng.latitude;
            currentLng = latLng.longitude;
            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
            searchPois();
         }
      });
      mAMap.getUiSettings().setLogoPosition(2);
      mAMap.getUiSettings().setZoomControlsEnabled(false);
   }

   private MarkerOptions createMarkerOptions() {
      MarkerOptions markerOptions = new MarkerOptions();
      markerOptions.anchor(0.5f, 0.5f);
      markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_3));
      return markerOptions;
   }

   /**
    * 搜索地点
    */
   private void openSearch() {
      Bundle b = new Bundle();
      // The search screen gets the current point, presumably to centre its search; its answer
      // comes back with request code 82.
      b.putDouble("checkin_location_lon", currentLng);
      b.putDouble("checkin_location_lat", currentLat);
      ActivityIntentTools.openActivityWithBundleForResult(this,
            SearchCheckPointActivity.class, b,
            82);
   }


   /**
    * 选择返回
    */
   private void submitResult() {
      // Editing returns the point straight to the caller with RESULT_OK.
      if ("fromEdit".equals(fromWhere)) {
         Intent intent = new Intent();
         intent.putExtra("setcheckpointinfokey", checkPointInfo);
         setResult(Activity.RESULT_OK, intent);
         finish();
      } else if ("fromAdd".equals(fromWhere)) {
         // In add mode the next screen opens only once an address is known; otherwise the tap does
         // nothing. Its answer comes back with request code 39.
         if (checkPointInfo != null
               && !TextUtils.isEmpty(checkPointInfo.address)) {
            MoBileSignSetCheckPointActivity.start(this, "fromAdd",
                  checkPointInfo, signPoints,
                  39);
         }
      }
   }

   /**
    * 请求将当前地点修改为所标记的地址
    */
   private void requestAddress() {
      // Used when the POI search fails or finds nothing; the result is handled by onPoiResults in
      // startLocating.
      locationHelper.startSearch(
            new YZJLocation(currentLat, currentLng), "",
            1, 1, true);
   }

   //画出所选半径
   private void drawRadiusCircle() {
      double radius;

      // readIntentExtras defaults radius to 0 when the extra is absent, so the fallbacks below
      // run when no positive radius was passed. After that: the "offset" extra, then the
      // checkpoint's offset, then 300 metres.
      if (this.radius > 0) {
         // Example: a range of 0 with an "offset" extra of 200 gives 200; with neither, and a
         // checkpoint offset of 0, the circle is 300 metres.
         radius = this.radius;
      } else {
         if (mOffset != 0) {
            radius = mOffset;
         } else {
            if (null != checkPointInfo && checkPointInfo.offset != 0) {
               radius = checkPointInfo.offset;
            } else {
               radius = 300;
            }
         }
      }
      // The radius is worked out before this check, but nothing is drawn until the map exists.
      if (mAMap == null) {
         return;
      }
      // Centred on the camera target stored by onCameraChange rather than on the selected POI, so
      // the circle marks the map centre.
      LatLng curPoi = new LatLng(cameraLat, cameraLng);
      if (circleOptions == null) {
         circleOptions = new CircleOptions();
      }
      circleOptions.center(curPoi);
      circleOptions.radius(radius);
      //圆边的宽度
      circleOptions.strokeWidth(2);
      //背景
      circleOptions.fillColor(getResources().getColor(R.color.btn_normal_half));
      //边框
      circleOptions.strokeColor(getResources().getColor(R.color.btn_normal_half));

      // Clearing first keeps only one circle on the map after repeated camera moves.
      mAMap.clear();
      mAMap.addCircle(circleOptions);
   }

   private void locateCurrent() {
      // An edited point already has coordinates, so the map opens there and the device is not
      // located.
      if (currentLat != 0 && currentLng != 0) {
         initMap();
         return;
      }

      LoadingDialogHelper.getInstance().showLoadingWithListener(this,
            getString(R.string.ext_139), true, false, new DialogInterface.OnDismissListener() {
               @Override
               public void onDismiss(DialogInterface dialog) {
                  stopLocating();
               }
            });

      LocationLog.getInstance().requestOnceLocation(new OnceLocationListener() {
         @Override
         public void onError(int status, LocationConfig locationConfig, int type,
               String errorMsg) {
            // On failure the map stays uninitialised, so the search, tap and circle handlers never
            // run until a later reset tap retries.
            LoadingDialogHelper.getInstance().dismissLoading();

            stopLocating();

            ToastUtils2.showToast(MelvenixApplication.getContext(),
                  getString(R.string.checkin_set_pint_map_toast_location_failure));
         }

         @Override
         public void onReceivedOnceLocation(int errorCode,
               LocationConfig locationConfig,
               YZJLocation yzjLocation) {
            LoadingDialogHelper.getInstance().dismissLoading();

            // The fix sets both the reset target and the current selection.
            locationLat = yzjLocation.getLatitude();
            locationLng = yzjLocation.getLongitude();
            currentLocation = yzjLocation;
            currentLat = yzjLocation.getLatitude();
            currentLng = yzjLocation.getLongitude();
            stopLocating();

            initMap();
            // The first POI search starts right away, without waiting for a camera change.
            searchPois();
            // The reset button is shown only after a fix exists for moveToLocation to return to.
            locationResetButton.setVisibility(View.VISIBLE);
         }
      });
   }

   private void stopLocating() {
      LocationLog.getInstance().stopLocating();
   }

   private void readIntentExtras() {
      Intent mIntent = getIntent();
      if (mIntent != null) {
         fromWhere = mIntent.getStringExtra("fromWhere");
         checkPointInfo = (CheckPointInfo) mIntent
               .getSerializableExtra("setcheckpointinfokey");
         radius = mIntent.getIntExtra("tv_sign_bound_content",
               0);

         // Reads what startForAdd or startWithBundle stored; the copy is taken before clear so the
         // list survives, and clearing stops a later launch from seeing it.
         List<SignPointInfo> items = (List<SignPointInfo>) ObjectHolder2.getInstance().getObject();
         if (items != null && !items.isEmpty()) {
            signPoints = new ArrayList<>();
            signPoints.addAll(items);
         }
         ObjectHolder2.getInstance().clear();

         if (checkPointInfo != null) {
            // An edited point starts the map at its saved coordinates; a new point keeps 0 so
            // locateCurrent asks for the device location.
            currentLat = checkPointInfo.lat;
            currentLng = checkPointInfo.lng;
         } else {
            checkPointInfo = new CheckPointInfo();
         }

         // Each optional extra is reset before reading so a missing key leaves a known default.
         navTitle = "";
         if (mIntent.hasExtra("navTitle")) {
            navTitle = mIntent.getStringExtra("navTitle");
         }
         btnTitle = "";
         if (mIntent.hasExtra("btnTitle")) {
            btnTitle = mIntent.getStringExtra("btnTitle");
         }
         mOffset = 0;
         if (mIntent.hasExtra("offset")) {
            mOffset = mIntent.getIntExtra("offset", 0);
         }
         fromOperation = false;
         if (mIntent.hasExtra(KEY_FROM_OPERATION)) {
            fromOperation = mIntent.getIntExtra(KEY_FROM_OPERATION, 0) == 1;
         }
      }

   }

   /**
    * Copies only the four known keys from the bundle into the Intent; the point list goes through
    * ObjectHolder2 as in startForAdd.
    */
   public static void startWithBundle(Activity activity, Bundle bundle,
         String fromWhere, List<SignPointInfo> list,
         int requestCode) {
      Intent intent = new Intent();
      intent.setClass(activity, MobileSetCheckPointMapActivity.class);
      intent.putExtra("fromWhere", fromWhere);
      if (bundle != null && bundle.containsKey("navTitle")) {
         intent.putExtra("navTitle", bundle.getString("navTitle"));
      }
      if (bundle != null && bundle.containsKey("btnTitle")) {
         intent.putExtra("btnTitle", bundle.getString("btnTitle"));
      }
      if (bundle != null && bundle.containsKey("offset")) {
         intent.putExtra("offset", bundle.getInt("offset"));
      }
      if (bundle != null && bundle.containsKey(KEY_FROM_OPERATION)) {
         intent.putExtra(KEY_FROM_OPERATION, bundle.getInt(KEY_FROM_OPERATION));
      }

      ObjectHolder2.getInstance().setObject(list);
      activity.startActivityForResult(intent, requestCode);
      AnalyticsUtils.trackEvent("signin_add_checkpoint");
   }

   private void showPosition(String currentSelect, String otherDescription) {
      // Blank values leave the previous text in place, so a POI without an address keeps the last
      // shown address.
      if (!StringUtils2.isBlank(currentSelect)) {
         positionNameView.setText(currentSelect);
      }
      if (!StringUtils2.isBlank(otherDescription)) {
         addressView.setText(otherDescription);
      }
   }

   /**
    * 初始化控件
    */
   private void initViews() {
      LinearLayout barPageTitle = (LinearLayout) findViewById(R.id.set_checkpoint_bage_title);
      TextView submitView = (TextView) barPageTitle.findViewById(
            R.id.set_checkpoint_bage_snippet);

      positionNameView = (TextView) findViewById(R.id.tv_setcheckpoint_name);
      addressView = (TextView) findViewById(R.id.tv_setcheckpoint_address);

      View searchBar = (RelativeLayout) findViewById(R.id.layout_search);

      // Shows the edited point's saved name and address before any search result arrives.
      showPosition(checkPointInfo.positionName, checkPointInfo.address);

      // An empty btnTitle keeps the button text from the layout.
      if (!TextUtils.isEmpty(btnTitle)) {
         submitView.setText(btnTitle);
      }

      barPageTitle.setOnClickListener(this);
      searchBar.setOnClickListener(this);

      locationResetButton = (ImageView) findViewById(R.id.im_location_reset);
      locationResetButton.setOnClickListener(this);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode,
         Intent data) {
      // Cancelling the next screen without data is ignored, even for request 39.
      if (data == null) {
         return;
      }
      if (requestCode == 82) {
         YZJLocation location = (YZJLocation) data.getSerializableExtra(
               "setcheckpointsearchitemkey");
         // The result is used only once the map exists, since the camera must move to it.
         if (location != null && mAMap != null) {
            updateSelectedPoint(location.getAddress(), location.getFeatureName(),
                  location.getLatitude(), location.getLongitude());
            // Set after updateSelectedPoint so this choice is applied, and then protected from the
            // search the camera move below starts.
            ignoreNextSelection = true;
            LatLng poiLatLng = new LatLng(currentLat, currentLng);
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(poiLatLng, 17));
         }
      } else if (requestCode == 39) {
         CheckPointInfo city = (CheckPointInfo) data.getSerializableExtra(
               "setcheckpointinfokey");
         // Result 40 from the next screen closes this screen too, passing on that screen's close
         // type as this screen's result code together with its point.
         if (resultCode == 40) {
            int failType = data.getIntExtra(
                  MoBileSignSetCheckPointActivity.closeKeyExtra,
                  0);

            //返回设置页面
            Intent intent = new Intent();
            intent.putExtra("setcheckpointinfokey", city);
            setResult(failType, intent);
            finishWithAnim(0, 0);
         } else if (city != null) {
            // Any other result keeps the point as changed by the next screen, so a later submit
            // sends it back again.
            checkPointInfo = city;
         }
      }
   }

   @Override
   public void onClick(View v) {
      int id = v.getId();
      if (id != R.id.layout_search) {
         if (id == R.id.set_checkpoint_bage_title) {
            // Launched with KEY_FROM_OPERATION set to 1, the point is returned at once with
            // requestCodeSlot36 as the result code, skipping the edit or add flow.
            if (fromOperation) {
               Intent intent = new Intent();
               intent.putExtra("setcheckpointinfokey", checkPointInfo);
               setResult(RequestCodes.requestCodeSlot36, intent);
               finishWithAnim(0, 0);
            } else {
               submitResult();
            }

         }
      } else {
         openSearch();
      }

      // Checked separately from the branches above; this id falls through the first branch without
      // matching and is handled here.
      if (id == R.id.im_location_reset) {
         moveToLocation();
      }
   }

   /**
    * 展示当前周围标记信息列表
    */
   protected void searchPois() {
      // Empty keyword and city with a pipe-separated list of category names; only the first five
      // matches are requested.
      poiQuery = new PoiSearch.Query("",
            "公司企业|政府机构及社会团体|商务住宅|科教文化服务|金融保险服务|医疗保健服务|生活服务|体育休闲服务|购物服务|住宿服务|风景名胜|餐饮服务|交通设施服务|道路附属设施|地名地址信息|汽车服务|汽车销售|汽车维修|摩托车服务|公共设施",
            "");
      poiQuery.setPageSize(5);
      poiQuery.setPageNum(0);
      poiSearch = new PoiSearch(this, poiQuery);
      poiSearch.setOnPoiSearchListener(this);
      // With no known point the search is sent without a bound.
      if (currentLat != 0 && currentLng != 0) {
         // 以当前点为中心搜索周边500米
         poiSearch.setBound(new PoiSearch.SearchBound(
               new LatLonPoint(currentLat, currentLng), 500, true));
      }
      poiSearch.searchPOIAsyn();
   }

   /**
    * POI信息查询回调方法, rCode 为 0 时表示成功
    */
   @Override
   public void onPoiSearched(PoiResult result, int rCode) {
      if (rCode == 0) {
         // pois is replaced by the SDK's list, so the item added by onPoiResults is discarded.
         pois = null;
         // 返回的poi的信息
         pois = result.getPois();
         if (pois == null || pois.isEmpty()) {
            // An empty result turns into an address lookup so the screen still gets a name to
            // show.
            requestAddress();
            return;
         }
         // pois is non-empty here, which pickBestPoi needs.
         PoiItem item = pickBestPoi(pois);
         // 选择标记显示在地址信息上
         updateSelectedPoint(item.getSnippet(), item.getTitle(),
               item.getLatLonPoint().getLatitude(),
               item.getLatLonPoint().getLongitude());
      } else {
         requestAddress();
      }
   }

   /**
    * 从搜索出来的列表中选择出用来显示地址和坐标的信息.
    * 如果存在有poiItem的title和Snippet均不为空的情况,就返回该PoiItem
    * 否则返回第一个PoiItem
    */
   public PoiItem pickBestPoi(List<PoiItem> items) {
      // Example: [title "A" with an empty snippet, title "B" with snippet "C"] returns the second
      // item; if no item has both, the first is returned. The list must not be empty, since get(0)
      // would throw.
      for (PoiItem item : items) {
         if (!TextUtils.isEmpty(item.getSnippet()) && !TextUtils
               .isEmpty(item.getTitle())) {
            return item;
         }
      }
      return items.get(0);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Map, search helper and location request are all stopped so no callback reaches this
      // destroyed activity.
      mapView.onDestroy();

      locationHelper.stop();
      stopLocating();
   }

   @Override
   public void onLowMemory() {
      super.onLowMemory();
      mapView.onLowMemory();
   }

   @Override
   protected void onPause() {
      super.onPause();
      mapView.onPause();
   }

   @Override
   protected void onResume() {
      super.onResume();
      mapView.onResume();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      mapView.onSaveInstanceState(outState);
   }

   /**
    * Needed by PoiSearch.OnPoiSearchListener; searches for a single POI are never started here.
    */
   public void onPoiItemSearched(PoiItem item, int rCode) {
   }

}
