/*
 * Places up to two reusable markers on an AMap 2D map and steers the camera between them: one
 * marker for the user's current position and one for a check-in record. A Builder supplies the
 * first start position. initMap must run before any marker or camera call does anything, because
 * each later public method returns early while the map is null. startLocation and recordLocation
 * are shared by the camera, marker and screenshot paths, so updating either one changes where
 * resetCamera, moveToRecordLocation or the screenshot marker point. Camera events from the map are
 * passed on to one optional outside listener.
 */
package com.galvonex.checkin.homepage.control;

import android.app.Activity;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.jgxxjs.yzj.R;
import com.galvonex.location.data.YZJLocation;

public class CheckinMapController implements AMap.InfoWindowAdapter, AMap.OnCameraChangeListener {
    /**
     * Target of resetCamera. The Builder seeds it; initMap overwrites it when given nonzero
     * coordinates, and so does updateInnerLocation.
     */
    private LatLng startLocation;
    private LatLng recordLocation;
    /**
     * Both markers are created once, on first show, and afterwards only get a new icon and
     * position, so repeated updates never stack markers.
     */
    private Marker innerMarker;
    private Marker recordMarker;
    private MapView mapView;
    private AMap mAMap;
    private AMap.OnCameraChangeListener cameraListener;

    private CheckinMapController(Builder builder) {
        startLocation = builder.location;
    }

    private void moveToStartLocation(AMap map) {
        if (startLocation != null) {
            LatLng latLng = new LatLng(startLocation.latitude, startLocation.longitude);
            // Zoom 16, tilt 0 and bearing 90, in CameraPosition(target, zoom, tilt, bearing)
            // order; moveToRecordLocation uses the same framing.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16, 0, 90));
            map.animateCamera(cameraUpdate);
        }
    }

    private void showInnerMarker(AMap map, LatLng location) {
        if (innerMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions().position(location).title("").draggable(true);
            innerMarker = map.addMarker(markerOptions);
        }
        BitmapDescriptor mBitmap = BitmapDescriptorFactory.fromResource(R.drawable.checkin_marker_inner);
        innerMarker.setIcon(mBitmap);
        innerMarker.setPosition(location);
    }

    private void showRecordMarker(AMap map, LatLng location) {
        if (recordMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions().position(location).title("").draggable(true);
            recordMarker = map.addMarker(markerOptions);
        }

        BitmapDescriptor mBitmap = BitmapDescriptorFactory.fromResource(R.drawable.checkin_record_new_big);
        recordMarker.setIcon(mBitmap);
        recordMarker.setPosition(location);
    }

    /**
     * Unlike the record marker, each call adds a new marker that no field holds, so later calls do
     * not move or reuse it.
     */
    private void showScreenshotMarker(AMap map, LatLng location) {
        MarkerOptions markerOptions = new MarkerOptions().position(location).title("").draggable(true);
        Marker screenShotMarker = map.addMarker(markerOptions);
        BitmapDescriptor mBitmap = BitmapDescriptorFactory.fromResource(R.drawable.checkin_record_new_big);
        screenShotMarker.setIcon(mBitmap);
        screenShotMarker.setPosition(location);
    }

    /**
     * The view reference is refreshed on every call, but the listeners and the start position are
     * set up only on the first call, while mAMap is null.
     */
    public void initMap(MapView mapView, YZJLocation yzjLocation) {
        this.mapView = mapView;
        if (mAMap != null) {
            return;
        }
        mAMap = mapView.getMap();
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        mAMap.setInfoWindowAdapter(this);
        mAMap.setOnCameraChangeListener(this);
        // A value of exactly 0.0 on either axis counts as no fix and keeps the Builder's location;
        // for example latitude 31.2 with longitude 0.0 keeps the old start.
        if (yzjLocation != null && yzjLocation.getLongitude() != 0.0 && yzjLocation.getLatitude() != 0.0) {
            startLocation = new LatLng(yzjLocation.getLatitude(), yzjLocation.getLongitude());
        }
        moveToStartLocation(mAMap);
    }

    /**
     * Reads only the Builder's location. Before initMap nothing is stored, and a null location
     * clears recordLocation but leaves any drawn record marker where it was.
     */
    public void updateRecordLocation(Builder builder) {
        if (mAMap == null) {
            return;
        }
        recordLocation = builder.location;
        if (recordLocation == null) {
            return;
        }
        showRecordMarker(mAMap, recordLocation);
    }

    public void resetCamera() {
        if (mAMap == null) {
            return;
        }
        moveToStartLocation(mAMap);
    }

    public void moveToRecordLocation() {
        if (recordLocation != null && mAMap != null) {
            LatLng latLng = new LatLng(recordLocation.latitude, recordLocation.longitude);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16, 0, 90));
            mAMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * Also retargets resetCamera, because the inner marker and the start position share
     * startLocation.
     */
    public void updateInnerLocation(Builder builder) {
        if (mAMap == null) {
            return;
        }
        startLocation = builder.location;
        if (startLocation == null) {
            return;
        }
        showInnerMarker(mAMap, startLocation);
    }

    /**
     * Returning null from both adapter methods leaves info-window rendering to the map SDK.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    /**
     * The record marker is drawn again just before the capture so the image includes it; the
     * listener is never called if initMap has not run.
     */
    public void getMapScreenShot(AMap.OnMapScreenShotListener listener){
        if (mAMap == null) {
            return;
        }
        if (recordLocation != null) {
            showScreenshotMarker(mAMap, recordLocation);
        }
        mAMap.getMapScreenShot(listener);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (cameraListener != null) {
            cameraListener.onCameraChange(cameraPosition);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (cameraListener != null) {
            cameraListener.onCameraChangeFinish(cameraPosition);
        }
    }

    public void setOnCameraChangeListener(AMap.OnCameraChangeListener mCameraListener) {
        cameraListener = mCameraListener;
    }

    /**
     * build hands this Builder to the constructor, which copies location as the start position;
     * the same Builder type also carries positions into updateRecordLocation and
     * updateInnerLocation.
     */
    public static final class Builder {
        private Activity activity = null;
        private LatLng location = null;

        public Builder() {
        }

        public CheckinMapController build() {
            return new CheckinMapController(this);
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setLocation(LatLng location) {
            this.location = location;
            return this;
        }
    }

    /**
     * Sets the record target without drawing a marker and without needing the map;
     * moveToRecordLocation and getMapScreenShot read it later.
     */
    public void setRecordLocation(LatLng recordLocation) {
        this.recordLocation = recordLocation;
    }
}
