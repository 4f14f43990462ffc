/*
 * Draws check-in zones and a customer marker on an AMap 2D map, and turns the customer marker to
 * follow the phone's compass heading. A Builder supplies the activity, customer location,
 * info-window flag and an optional target view. setMapView binds the map and starts the sensors,
 * and the host then forwards lifecycle calls. updateCompanies rebuilds one marker and circle per
 * attendance set. relocate calibrates the customer position against those sets and centres the
 * camera, and updateCompanyInside restyles circles. Accelerometer and magnetometer readings go
 * into shared arrays, and each accelerometer event recomputes the heading, snaps it to eight
 * directions and rotates the marker with a throttle. The update methods return early until
 * setMapView has supplied a map.
 */
package com.galvonex.checkin.homepage.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.lifecycle.LifecycleObserver;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.checkin.data.DGpsAttendSetsBean;
import com.galvonex.checkin.homepage.model.CheckInModel;
import com.galvonex.checkin.utils.CheckinLocationHelper;
import com.galvonex.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 高德地图打卡控制器。
 * <p>
 * 主要功能有 显示多个公司范围位置、显示客户位置、显示Marker自定义信息窗口、根据传感器旋转客户位置标记（指南针效果）
 */

public class DailyAttendAMapCtrl implements LifecycleObserver, AMap.InfoWindowAdapter, AMap.OnMapScreenShotListener {
    /**
     * Converted from 1dp to pixels once, at class load, through the application context, so that
     * context must exist before this class is first touched.
     */
    private static final int CIRCLE_STROKE_WIDTH = DensityUtils.dip2px(MelvenixApplication.getContext(), 1);
    private static final int CIRCLE_FILL_COLOR = MelvenixApplication.getContext().getResources().getColor(R.color.checkin_company_fill);
    private static final int CIRCLE_STROKE_COLOR = MelvenixApplication.getContext().getResources().getColor(R.color.checkin_company_stroke);
    /**
     * Used for both stroke and fill of any circle the customer is outside.
     */
    private static final int CIRCLE_SIGNOUT_COLOR = MelvenixApplication.getContext().getResources().getColor(R.color.checkin_company_signout);
    /**
     * Only accelerometer events trigger a heading update; magnetometer events just store the
     * latest reading for the next update. Gyroscope events, which are also registered, fall to the
     * default branch and are ignored. Only the first three components are copied.
     */
    private final SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    System.arraycopy(event.values, 0, accelerometerValues, 0, 3);
                    updateAzimuth();
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    System.arraycopy(event.values, 0, magnetometerValues, 0, 3);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    /**
     * Starts at -1, so a first snapped angle of 0 differs by 1 and stays under the 30-degree
     * threshold in rotateCustomerMarker, while 45 or more is applied. lastRotateTime starts at 0,
     * so the time check passes on the first call.
     */
    private int lastAngle = -1;
    private long lastRotateTime = 0;
    private MapView mapView;
    private AMap mAMap;

    //以下属性用于计算和显示指南针效果
    private SensorManager sensorManager = null;
    /**
     * SensorManager axis constants chosen from the display rotation and passed to
     * remapCoordinateSystem, so the heading follows the top of the screen.
     */
    private int axisX;
    private int axisY;
    /**
     * Shared between the sensor listener and updateAzimuth; both start as zeros until the first
     * events arrive.
     */
    private float[] accelerometerValues = new float[3];
    private float[] magnetometerValues = new float[3];
    private Marker customerMarker;
    private Activity activity;
    /**
     * Holds the sets last passed to updateCompanies and is handed to the location calibration in
     * relocate.
     */
    private List<DGpsAttendSetsBean> companySets = Collections.synchronizedList(new ArrayList<DGpsAttendSetsBean>());
    private List<Marker> companyMarkers = Collections.synchronizedList(new ArrayList<Marker>());
    /**
     * Pairs each drawn circle with its current inside/outside styling so updateCompanyInside can
     * restyle only the circles that change.
     */
    private List<CompanyCircleState> companyCircles = Collections.synchronizedList(new ArrayList<CompanyCircleState>());
    private LatLng customerLocation;
    private boolean showInfoWindow;
    /**
     * Half of its translationY, in pixels, is scrolled after the camera centres on the customer.
     */
    private View targetView;


    /**
     * Copies the builder fields only; no map or sensors exist until setMapView is called.
     */
    private DailyAttendAMapCtrl(Builder builder) {
        activity = builder.activity;
        customerLocation = builder.location;
        showInfoWindow = builder.showInfoWindow;
        targetView = builder.targetView;
    }

    //根据用户自定义或者修复后的位置，调整到公司位置.
    private LatLng adjustLocation(LatLng loc, Activity act) {
        // Passes the current companySets, so the result depends on updateCompanies having run
        // first. relocate treats an unchanged result, judged by equals, as being inside.
        return CheckinLocationHelper.calibrate(companySets, loc, act, true);
    }

    ///////////////////////////////////////////////////////////////////////////
    //创建地图覆盖物
    ///////////////////////////////////////////////////////////////////////////
    private void addCustomerMarker(AMap aMap, LatLng location) {
        Logger.d("AMapCtrl", "addCustomerLocationToMap.");
        // A single customer marker is created on first use; later calls only reset its icon,
        // position and anchor. The 0.5/0.5 anchor centres the icon on the location, so rotation
        // turns it in place.
        if (customerMarker == null) {
            customerMarker = aMap.addMarker(new MarkerOptions().position(location).title("")
                                                               .draggable(true));
        }
        customerMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.checkin_marker_inner));
        customerMarker.setPosition(location);
        customerMarker.setAnchor(0.5f, 0.5f);
        // Showing the window goes through getInfoWindow below, which inflates the custom layout.
        if (showInfoWindow) {
            customerMarker.showInfoWindow();
        } else {
            customerMarker.hideInfoWindow();
        }
    }

    private void addCompanyCircle(AMap aMap,
                                  LatLng location,
                                  double radius,
                                  float strokeWidth,
                                  int strokeColor,
                                  int fillColor,
                                  boolean isInside) {
        Logger.d("AMapCtrl", "addCompanyCircleToMap.");
        // Checks the fields, not the aMap argument, so circles are skipped until setMapView has
        // run.
        if (mAMap == null || mapView == null) {
            return;
        }
        Circle circle = aMap.addCircle(new CircleOptions().center(location)
                                                          .radius(radius)
                                                          .strokeColor(strokeColor)
                                                          .fillColor(fillColor)
                                                          .strokeWidth(strokeWidth));
        CompanyCircleState state = new CompanyCircleState();
        state.circle = circle;
        state.inside = isInside;
        // Tracked so updateCompanyInside can restyle it and clearMapOverlays can remove it.
        companyCircles.add(state);
    }

    /**
     * Unregisters the listener from every sensor it was registered for; any exception is only
     * logged.
     */
    private void unregisterSensors() {
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * Empties the lists without removing overlays from the map. onDestroy calls it right after
     * mapView.onDestroy.
     */
    private void clearCompanyData() {
        if (companySets != null && companyCircles != null && companyMarkers != null) {
            companySets.clear();
            companyCircles.clear();
            companyMarkers.clear();
        }
    }

    private void refreshCustomerMarker() {
        //更新当前客户位置
        Logger.d("AMapCtrl", "refreshCustomerToMap.");
        if (customerLocation != null) {
            addCustomerMarker(mAMap, customerLocation);
        }
    }

    /**
     * Removes every tracked marker and circle from the map before emptying the lists, skipping
     * null entries, so a rebuild leaves no stale overlays.
     */
    private void clearMapOverlays() {
        companySets.clear();
        for (Marker marker : companyMarkers) {
            if (marker != null) {
                marker.remove();
            }
        }
        companyMarkers.clear();
        for (CompanyCircleState state : companyCircles) {
            if (state.circle != null) {
                state.circle.remove();
            }
        }
        companyCircles.clear();
    }

    //根据状态创建显示view。
    private View createInfoWindowView() {
        View infoWindow;
        // The small layout is used only when the check-in count is above 1 and this preference
        // flag is set; otherwise the full layout is used. A new view is inflated with no parent on
        // every call.
        boolean isSmall = AppPrefs.isCheckinAmapFirstSignin();
        if (AppPrefs.getCheckinCount() > 1 && isSmall) {
            infoWindow = activity.getLayoutInflater().inflate(R.layout.layout_amap_custom_info_window_small, null);
        } else {
            infoWindow = activity.getLayoutInflater().inflate(R.layout.layout_amap_custom_info_window, null);
        }
        return infoWindow;
    }

    private void registerSensors() {
        // getDefaultSensor returns null for a sensor the device lacks. Display rotation is read
        // once here, so later screen rotations do not change the axis mapping.
        sensorManager = (SensorManager) MelvenixApplication.getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor aSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            Sensor gSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

            sensorManager.registerListener(sensorListener, aSensor, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(sensorListener, mSensor, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(sensorListener, gSensor, SensorManager.SENSOR_DELAY_UI);
            updateDisplayRotation();
        }
    }

    private void updateDisplayRotation() {
        // 得到显示屏幕的对象
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        if (display != null) {
            // 获得默认的显示方向
            int rotation = display.getRotation();
            // 根据默认的显示方向来支持手机实际支持的显示方向
            if (rotation == Surface.ROTATION_90) {
                axisX = SensorManager.AXIS_Y;
                axisY = SensorManager.AXIS_MINUS_X;
            } else if (rotation == Surface.ROTATION_180) {
                axisX = SensorManager.AXIS_X;
                axisY = SensorManager.AXIS_MINUS_Y;
            } else if (rotation == Surface.ROTATION_270) {
                axisX = SensorManager.AXIS_MINUS_Y;
                axisY = SensorManager.AXIS_X;
            } else {
                axisX = SensorManager.AXIS_X;
                axisY = SensorManager.AXIS_Y;
            }
        }
    }

    /**
     * 根据磁场传感器和加速度传感器数值计算地理方位对应角度，0代表北，90代表东，180代表南，270代表西
     */
    private void updateAzimuth() {
        float R[] = new float[9];
        float values[] = new float[3];
        // The rotation matrix comes from the latest accelerometer and magnetometer arrays.
        // getOrientation then puts the azimuth in radians, in the range -π to π, into values[0].
        SensorManager.getRotationMatrix(R, null, accelerometerValues, magnetometerValues);
        // 根据屏幕方向重映射坐标系统
        float xR[] = new float[9];
        SensorManager.remapCoordinateSystem(R, axisX, axisY, xR);
        SensorManager.getOrientation(xR, values);
        int voidn = (int) Math.toDegrees(values[0]);
        // Shifts negative degrees into 0–359. For example, -90 becomes 270 (west).
        if (voidn < 0) {
            voidn += 360;
        }
        updateCompassDirection(voidn);
    }

    private void addCompanyToMap(LatLng companyLocation, double radius) {

        //Marker
        Logger.d("AMapCtrl", "addCompanyToMap.");
        // Each company gets a marker at its centre and a circle of the given radius.
        addCompanyMarker(this.mAMap, companyLocation);

        //判断是否在圈内
        boolean isInside = (customerLocation != null
            && companyLocation != null
            && customerLocation.longitude != 0
            && customerLocation.latitude != 0
            && AMapUtils.calculateLineDistance(customerLocation, companyLocation) < radius);

        float strokeWidth = isInside ? CIRCLE_STROKE_WIDTH : 0.f;
        int strokeColor = isInside ? CIRCLE_STROKE_COLOR : CIRCLE_SIGNOUT_COLOR;
        int fillColor = isInside ? CIRCLE_FILL_COLOR : CIRCLE_SIGNOUT_COLOR;
        addCompanyCircle(this.mAMap, companyLocation, radius, strokeWidth, strokeColor, fillColor, isInside);
    }

    private void addCompanyMarker(AMap aMap, LatLng location) {
        Logger.d("AMapCtrl", "addCompanyMarkerToMap.");
        // Every company marker is tracked in companyMarkers so clearMapOverlays can remove it
        // later.
        Marker marker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.checkin_marker))
                                                          .anchor(0.5f, 0.5f)
                                                          .position(location)
                                                          .draggable(true));
        companyMarkers.add(marker);
    }

    private void rotateCustomerMarker(int angle) {
        if (customerMarker != null) {
            long now = System.currentTimeMillis();
            // Skips unless the angle moved by at least 30 degrees and more than 1000 ms have
            // passed. For example, 45 applied at t=0, then 90 at t=500 is skipped, and 90 at
            // t=1200 is applied. Snapped angles differ in steps of 45, so any sector change passes
            // the angle test.
            if (Math.abs(lastAngle - angle) < 30 || (now - lastRotateTime) <= 1000) {
                return;
            }
            // The sign is inverted before being passed to the marker.
            customerMarker.setRotateAngle(-angle);
            lastAngle = angle;
            lastRotateTime = now;
            Logger.d("AMapCtrl", "设置当前的定位角度:" + lastAngle);
        }
    }

    private void updateCompassDirection(int str) {
        // Snaps the 0–359 heading to 45-degree sectors centred on the compass points. Because the
        // input is an int, it never equals a .5 boundary. For example, 100 falls between 67.5 and
        // 112.5, so it maps to east, 90.
        if (str < 22.5 || str > 337.5) {
            Logger.d("AMapCtrl", "手机顶部当前方位：　北");
            rotateCustomerMarker(0);
        } else if (str > 22.5 && str < 67.5) {
            Logger.d("AMapCtrl", "手机顶部当前方位：　东北");
            rotateCustomerMarker(45);
        } else if (str > 67.5 && str < 112.5) {
            Logger.d("AMapCtrl", "手机顶部当前方位：　东");
            rotateCustomerMarker(90);
        } else if (str > 112.5 && str < 157.5) {
            Logger.d("AMapCtrl", "手机顶部当前方位：　东南");
            rotateCustomerMarker(135);
        } else if (str > 157.5 && str < 202.5) {
            Logger.d("AMapCtrl", "手机顶部当前方位：　南");
            rotateCustomerMarker(180);
        } else if (str > 202.5 && str < 247.5) {
            Logger.d("AMapCtrl", "手机顶部当前方位：　西南");
            rotateCustomerMarker(225);
        } else if (str > 247.5 && str < 292.5) {
            Logger.d("AMapCtrl", "手机顶部当前方位：　西");
            rotateCustomerMarker(270);
        } else if (str > 292.5 && str < 337.5) {
            Logger.d("AMapCtrl", "手机顶部当前方位：　西北");
            rotateCustomerMarker(315);
        } else {
            return;
        }

    }

    //////////////////////////////////////////////////////////////////////////
    //生命周期方法，由外部按顺序调用。
    ///////////////////////////////////////////////////////////////////////////

    public void onCreate(Bundle savedInstanceState) {
        Logger.d("AMapCtrl", "onCreate.");
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
        }
    }

    /**
     * 关联地图容器，创建外部调用者必须调用此方法.
     */
    public void setMapView(final MapView mapView) {
        // The AMap is taken only while mAMap is null, so a later MapView keeps the first map.
        // Sensors are registered again on every call. Zoom controls are hidden, and this object
        // supplies info windows.
        this.mapView = mapView;
        if (this.mapView != null && this.mAMap == null) {
            this.mAMap = mapView.getMap();
        }
        if (this.mAMap != null) {
            //禁用默认的控件。
            this.mAMap.getUiSettings().setZoomControlsEnabled(false);
            this.mAMap.setInfoWindowAdapter(this);
        }

        //注册指南针效果的监听器
        this.registerSensors();
    }

    /**
     * Takes the builder's location as-is, without calibration, and redraws the marker only when
     * that location is non-null.
     */
    public void updateCustomer(Builder builder) {
        Logger.d("AMapCtrl", "updateCustomerToAMap.");
        if (mAMap == null || mapView == null) {
            return;
        }

        //更新客户地址
        customerLocation = builder.location;
        showInfoWindow = builder.showInfoWindow;
        targetView = builder.targetView;
        refreshCustomerMarker();
    }

    //定位回公司位置
    public void relocate(Builder builder, CheckInModel.SignLocationCallback signLocationCallback) {
        Logger.d("AMapCtrl", "relocation.");
        if (mAMap == null || mapView == null) {
            return;
        }
        //如果定位到公司位置，则和公司location对象一样.
        //更新定位后的位置
        LatLng fixedLocation = builder.location.clone();
        LatLng newLocation = adjustLocation(fixedLocation, activity);
        customerLocation = newLocation;
        boolean isIn = (newLocation != null) && newLocation.equals(fixedLocation);
        showInfoWindow = builder.showInfoWindow;
        targetView = builder.targetView;
        refreshCustomerMarker();

        //自动发起移到客户效果。
        moveToCustomerLocation(false);
        if (signLocationCallback != null) {
            signLocationCallback.onLocationResult(isIn, customerLocation);
        }
    }

    /**
     * Rebuilds all company overlays. A null or empty list leaves the map with none. getOffset is
     * used as the circle radius in metres, and invalidate redraws the map.
     */
    public void updateCompanies(List<DGpsAttendSetsBean> sets) {
        Logger.d("AMapCtrl", "updateCompanyToAMap.");
        if (mAMap == null || mapView == null) {
            return;
        }
        clearMapOverlays();
        if (!ResourceUtils.isEmpty(sets)) {
            //添加公司地址
            companySets.clear();
            companySets.addAll(sets);
            for (DGpsAttendSetsBean set : sets) {
                LatLng companyLocation = new LatLng(set.getLat(), set.getLng());
                addCompanyToMap(companyLocation, set.getOffset());
            }
        }
        mAMap.invalidate();
    }

    /**
     * The parameter shadows the field, and the field is left unchanged. A null argument switches
     * every inside circle to the outside style.
     */
    public void updateCompanyInside(LatLng customerLocation) {
        Logger.d("AMapCtrl", "updateCompanyInside.");
        if (mAMap == null || mapView == null) {
            return;
        }
        if (customerLocation == null) {
            for (CompanyCircleState state : companyCircles) {
                if (!state.inside) {
                    continue;
                }

                state.inside = false;
                state.circle.setStrokeWidth(0);
                state.circle.setStrokeColor(CIRCLE_SIGNOUT_COLOR);
                state.circle.setFillColor(CIRCLE_SIGNOUT_COLOR);
            }
            mAMap.invalidate();
            return;
        }
        boolean hasChanged = false;
        for (CompanyCircleState state : companyCircles) {
            if (state.circle == null) {
                continue;
            }
            LatLng points = state.circle.getCenter();
            if (points == null) {
                continue;
            }
            // Inside here means exact coordinate equality with the circle centre, not a distance
            // test. For example, a location 1 m from the centre is treated as outside.
            boolean isOk = points.latitude == customerLocation.latitude && points.longitude == customerLocation.longitude;
            if (isOk) {
                if (state.inside) {
                    continue;
                }
                hasChanged = true;
                // Same 1dp pixel width as CIRCLE_STROKE_WIDTH, recomputed on each call.
                state.circle.setStrokeWidth(DensityUtils.dip2px(MelvenixApplication.getContext(), 1));
                state.circle.setStrokeColor(CIRCLE_STROKE_COLOR);
                state.circle.setFillColor(CIRCLE_FILL_COLOR);
                state.inside = true;
            } else {
                if (!state.inside) {
                    continue;
                }
                hasChanged = true;
                state.circle.setStrokeWidth(0);
                state.circle.setStrokeColor(CIRCLE_SIGNOUT_COLOR);
                state.circle.setFillColor(CIRCLE_SIGNOUT_COLOR);
                state.inside = false;
            }
        }
        // Redraws only when at least one circle switched style.
        if (hasChanged) {
            mAMap.invalidate();
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return createInfoWindowView();
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * 保存客户的位置
     */
    public void setCustomerLocation(LatLng customerLocation) {
        // Ignores null locations and locations with a zero coordinate. It only stores the value
        // and does not redraw the marker.
        if (customerLocation != null && customerLocation.latitude != 0 && customerLocation.longitude != 0) {
            this.customerLocation = customerLocation;
        }
    }

    public void moveToCustomerLocation(boolean animation) {
        Logger.d("AMapCtrl", "moveToCustomerLocation.");
        if (customerLocation == null || mAMap == null || mapView == null) {
            return;
        }
        //将客户位置移动中心。
        LatLng centerLocation = new LatLng(customerLocation.latitude + 0, customerLocation.longitude);
        if (animation) {
            mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(centerLocation, 16, 0, 90)),
                                new AMap.CancelableCallback() {
                                    @Override
                                    public void onFinish() {
                                        if (targetView != null) {
                                            // Runs after the animation finishes, so the offset is
                                            // applied to the final position; a cancelled animation
                                            // gets no offset. For example, translationY 300
                                            // scrolls the map by 150 pixels.
                                            float ratio = targetView.getTranslationY() / 2.0f;
                                            mAMap.moveCamera(CameraUpdateFactory.scrollBy(0, ratio));
                                        }

                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
        } else {
            mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(centerLocation, 16, 0, 90)));
            if (targetView != null) {
                // Same half-translation offset, applied right after the instant move.
                float ratio = targetView.getTranslationY() / 2.0f;
                mAMap.moveCamera(CameraUpdateFactory.scrollBy(0, ratio));
            }
        }
    }

    /**
     * Destroys the map, empties the tracking lists and stops sensor updates.
     */
    public void onDestroy() {
        Logger.d("AMapCtrl", "onDestroy.");
        if (mapView != null) {
            mapView.onDestroy();
        }
        clearCompanyData();
        this.unregisterSensors();
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
    }

    public void onPause() {
        Logger.d("AMapCtrl", "onPause.");
        if (mapView != null) {
            mapView.onPause();
        }
    }

    public void onResume() {
        Logger.d("AMapCtrl", "onResume.");
        if (mapView != null) {
            mapView.onResume();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        Logger.d("AMapCtrl", "onSaveInstanceState.");
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Also passed again to updateCustomer and relocate to carry new values. setShowInfoWindow
     * returns void, so it cannot be chained.
     */
    public static final class Builder {

        private Activity activity = null;
        private LatLng location = null;
        private boolean showInfoWindow;
        private View targetView;

        public DailyAttendAMapCtrl build() {
            return new DailyAttendAMapCtrl(this);
        }


        public Builder setActivity(Activity act) {
            this.activity = act;
            return this;
        }

        public Builder setTargetView(View targetView) {
            this.targetView = targetView;
            return this;
        }

        public void setShowInfoWindow(boolean showInfoWindow) {
            this.showInfoWindow = showInfoWindow;
        }

        public Builder setLocation(LatLng location) {
            this.location = location;
            return this;
        }
    }

    /**
     * Mutable pairing of a drawn circle with whether it currently has the inside styling.
     */
    public class CompanyCircleState {
        Circle circle;
        boolean inside;
    }

    public interface OnCompanyInsideListener {

        void onInsideChanged(boolean inside);
    }
}
