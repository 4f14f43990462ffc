/*
 * Tracks the check-in page's current position and the timers around locating. Continuous platform
 * locating and ELBS locating both feed results to the listener, which is the CheckInModel passed
 * in. A main-thread Handler runs three delayed actions: finishing the locating state when no fix
 * arrives within 6 seconds, restarting locating on a retry message, and ending a 20-second waiting
 * period. While that waiting period is on, continuous callbacks, the 6-second finish and ELBS
 * results are ignored. The owner must forward onResume, onPause and onDestroy, because ELBS
 * results are dropped unless resumed or retrying and destroy clears the pending messages.
 */
package com.galvonex.checkin.homepage.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.maps2d.model.LatLng;
import com.melvenix.android.util.ActivityUtils;
import com.melvarex.x.collect.entities.LocationData;
import com.galvonex.checkin.elbs.ElbsLocationManager;
import com.galvonex.checkin.elbs.ElbsSwitch;
import com.galvonex.checkin.homepage.DailyAttendHomePageActivity;
import com.galvonex.checkin.utils.CheckinDataUtils;
import com.galvonex.checkin.utils.CheckinHelper;
import com.galvonex.log.Logger;
import com.galvonex.location.LocationLog;
import com.galvonex.location.convert.LocationHelper;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.location.data.config.LocationConfig;
import com.galvonex.location.listener.ContinuousLocationListener;

public class DailyAttendSignInfo implements ElbsLocationManager.LocationCallback {
    private double latitude;
    private double longitude;
    private String poiId;
    private YZJLocation location;
    /**
     * Stays true until an error callback or a finishLocating(false) call clears it. It decides
     * whether a continuous error finishes the locating state or only calls
     * refreshSignState(false).
     */
    private boolean firstLocation;

    /**
     * Set by a retry message and cleared by onPause or clearRetryPending. It lets ELBS results
     * through while not resumed and makes refreshLocation a no-op.
     */
    private boolean retryPending;
    private boolean locationUpdated;
    private boolean fixReceived;
    private boolean checkInProgress;

    /**
     * Set for 20 seconds by startWaitingTimeout and cleared by the TIMEOUT message.
     */
    private boolean waitingTimeout;
    protected CheckInModel homePageView;
    protected DailyAttendHomePageActivity activity;
    protected DailyLocationListener listener;
    private boolean resumed;

    /**
     * Bound to the main looper, so the delayed messages and the page updates they trigger run on
     * the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_WHAT_ERROR:
                    // The 6-second fallback passes true, which leaves firstLocation as it is.
                    if (!isWaitingTimeout()) {
                        finishLocating(true);
                    }
                    break;
                case MSG_WHAT_RETRY:
                    retryLocation();
                    break;
                case MSG_WHAT_TIMEOUT:
                    clearWaitingFlag();
                    break;
            }
        }
    };

    DailyAttendSignInfo(DailyAttendHomePageActivity activity, CheckInModel homePageView) {
        firstLocation = true;
        this.homePageView = homePageView;
        this.activity = activity;
        // The constructor argument also serves as the location listener, so CheckInModel must
        // implement DailyLocationListener.
        this.listener = homePageView;
    }

    private static final int MSG_WHAT_ERROR = 100;

    private static final int MSG_WHAT_TIMEOUT = 102;

    private static final int MSG_WHAT_RETRY = 101;

    private void startContinuousLocation() {
        // if no location arrives within 6 seconds, the locating state is finished
        mHandler.removeMessages(MSG_WHAT_ERROR);
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_ERROR, 6 * 1000);
        // The locating indicator is shown only with a network and outside the waiting period.
        if (CheckinDataUtils.isNetworkConnected() && !isWaitingTimeout()) {
            homePageView.showLocatingState();
        }
        LocationConfig config = LocationConfig.getDefaultContinuous();
        config.setCheckGlobalLocPerm(true);
        // onPause uses the same client name to stop this listener.
        final String clientName = "checkInHomePage";
        LocationLog.getInstance().requestContinuousLocation(clientName, config, new ContinuousLocationListener() {
            @Override
            public void onError(int scene, LocationConfig config, int errorCode, String error) {
                if (shouldSkipLocation()) {
                    return;
                }

                CheckinHelper.reportLocation(scene, false, null, errorCode, error);

                // Only the first error after a (re)start finishes the locating state.
                if (firstLocation) {
                    Logger.d("DailyLocModel", "签到开启定位第一次定位失败，获取位置：lat:" + latitude + " lon:" + longitude);

                    finishLocating(false);
                } else {
                    homePageView.refreshSignState(false);
                }

                listener.onLocationError(scene, config, errorCode, error);
            }

            @Override
            public void onReceivedContinuousLocation(int scene, LocationConfig config, YZJLocation location) {
                if (shouldSkipLocation()) {
                    return;
                }

                // A received fix clears locationUpdated, which finishLocating sets again.
                locationUpdated = false;
                CheckinHelper.reportLocation(scene, false, location, 0, null);

                listener.onLocationChanged(scene, config, location);
            }
        });
    }

    /**
     * Passing this check cancels the pending 6-second finish, so that timer fires only when no
     * continuous callback arrived in time.
     */
    private boolean shouldSkipLocation() {
        if (isWaitingTimeout()) {
            return true;
        }
        if (ActivityUtils.isActivityGone(activity)) {
            return true;
        }

        if (mHandler.hasMessages(MSG_WHAT_ERROR)) {
            mHandler.removeMessages(MSG_WHAT_ERROR);
        }
        return false;
    }

    private void clearWaitingFlag() {
        waitingTimeout = false;
    }

    private void retryLocation() {
        retryPending = true;
        startContinuousLocation();
    }

    /**
     * Each ELBS callback first clears checkInProgress. An accepted callback starts the next ELBS
     * request before the waiting check, so ELBS keeps requesting even while results are dropped
     * during the waiting period.
     */
    private boolean shouldIgnoreCallback() {
        checkInProgress = false;
        if (ActivityUtils.isActivityGone(activity)) {
            return true;
        }
        if (!resumed && !retryPending) {
            return true;
        }
        requestElbsLocation();

        return isWaitingTimeout();
    }

    private void finishLocating(boolean firstLoc) {
        // Passing false clears firstLocation for good, and passing true leaves it unchanged; for
        // example, true && false stays false.
        firstLocation = firstLoc && firstLocation;
        locationUpdated = true;
        homePageView.showWifiOrGpsTip();
        homePageView.checkLocationSign();
    }

    @Override
    public void onError(int errorCode, String error) {
        if (shouldIgnoreCallback()) {
            return;
        }

        listener.onElbsError(errorCode, error);
        CheckinHelper.reportLocation(4, true, null, errorCode, error);
    }

    void applyLocationData(LocationData locationData) {
        double lat = locationData.getLatitude();
        double lng = locationData.getLongitude();
        String poiId = locationData.getPoiId();
        // Zero coordinates or a missing POI id leave every field unchanged. The stored coordinates
        // come from the converted location, not from the raw data.
        if (lat != 0 && lng != 0 && !TextUtils.isEmpty(poiId)) {
            this.poiId = poiId;
            YZJLocation location = LocationHelper.convertToYzjLocation(locationData);
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            this.location = location;
        }
    }

    void stopContinuousLocation() {
        LocationLog.getInstance().stopLocating();
    }

    /**
     * Does nothing when ELBS is off; calling it again restarts the 20-second period.
     */
    public void startWaitingTimeout() {
        if (!ElbsSwitch.isOpen()) {
            return;
        }

        mHandler.removeMessages(MSG_WHAT_TIMEOUT);
        waitingTimeout = true;
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_TIMEOUT, 20 * 1000);
    }

    public boolean isWaitingTimeout() {
        return waitingTimeout;
    }

    /**
     * A zero latitude or longitude counts as no location.
     */
    boolean hasValidLocation() {
        return latitude != 0 && longitude != 0 && location != null;
    }

    public void requestElbsLocation() {
        if (!ElbsSwitch.isOpen()) {
            Logger.d("ELBSLocation", "elbs not open.");
            return;
        }
        ElbsLocationManager.getInstance().startLocation(this);
    }

    public YZJLocation getLocation() {
        return location;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPoiId() {
        return poiId;
    }

    /**
     * Ignored while a retry is pending. Otherwise restartLocating posts a retry that sets
     * retryPending and restarts continuous locating, and an ELBS request starts alongside it.
     */
    public void refreshLocation() {
        if (!retryPending) {
            restartLocating();
            requestElbsLocation();
        }
    }

    void postRetryLocation() {
        mHandler.sendEmptyMessage(MSG_WHAT_RETRY);
    }

    void markFixReceived() {
        fixReceived = true;
    }

    boolean isFirstLocation() {
        return firstLocation;
    }

    void clearRetryPending() {
        retryPending = false;
    }

    void restartLocating() {
        locationUpdated = false;
        setFirstLocation(true);
        mHandler.sendEmptyMessage(MSG_WHAT_RETRY);
    }

    boolean isRetryPending() {
        return retryPending;
    }

    boolean isLocationUpdated() {
        return locationUpdated;
    }

    boolean isFixReceived() {
        return fixReceived;
    }

    boolean isCheckInProgress() {
        return checkInProgress;
    }

    void setFirstLocation(boolean firstLocation) {
        this.firstLocation = firstLocation;
    }

    void setLocation(YZJLocation location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.location = location;
    }


    /**
     * Writes into the existing location object, so holders of that object see the new coordinates;
     * a new object is created only when none exists.
     */
    void updateLatLng(LatLng latLng) {
        this.latitude = latLng.latitude;
        this.longitude = latLng.longitude;
        if (this.location != null) {
            this.location.setLongitude(longitude);
            this.location.setLatitude(latitude);
        } else {
            location = new YZJLocation(latitude, longitude);
        }
    }

    /**
     * Null or zero-coordinate locations are ignored, so they never replace the stored one.
     */
    void updateLocation(YZJLocation location) {
        if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
            this.location = location;
            this.latitude = this.location.getLatitude();
            this.longitude = this.location.getLongitude();
        }
    }

    public void onDestroy() {
        stopContinuousLocation();
        // Removing every message keeps pending finish, retry and timeout actions from touching the
        // page after destroy.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onPause() {
        // Clearing retryPending here means ELBS results are dropped until the next onResume.
        resumed = false;
        retryPending = false;
        LocationLog.getInstance().stopContinuousListener("checkInHomePage");
    }

    public void onResume() {
        Logger.d("DailyLocModel", "onResume.");
        resumed = true;
    }

    @Override
    public void onLocationSuccess(int scene, String error, final LocationData locationData) {
        if (shouldIgnoreCallback()) {
            return;
        }

        if (locationData != null) {
            listener.onElbsLocationSuccess(scene, error, locationData);
            CheckinHelper.reportLocation(4, true, LocationHelper.convertToYzjLocation(locationData), 0, null);
        } else {
            // A null result is still reported, with error code -2 and the raw error text.
            String msg = "sw_loc fail by NULL:" + error;
            Logger.d("ELBSLocation", msg);
            CheckinHelper.reportLocation(4, true, null, -2, msg);
        }
    }

    public interface DailyLocationListener {
        void onLocationError(int scene, LocationConfig config, int errorCode, String error);

        void onLocationChanged(int scene, LocationConfig config, YZJLocation location);

        void onElbsError(int errorCode, String error);

        void onElbsLocationSuccess(int scene, String error, LocationData data);
    }

}
