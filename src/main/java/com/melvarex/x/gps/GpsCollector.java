/*
 * Collects one location fix and a snapshot of the visible GPS satellites per run, and hands both
 * back through the base collector's result. onStartCollect registers this object for GPS status
 * and location callbacks and schedules a timeout on a private background HandlerThread. Each
 * callback writes into the single LocationData2 at result.list[0] and calls tryFinish, which
 * unregisters and dispatches once isCollectComplete accepts the data. The timeout, a denied
 * permission, a missing provider or a crash of the timeout thread instead end the run through
 * reportError. Only the constructor creates the timeout thread and releaseHandler quits and nulls
 * it, so runs after a release start with no scheduled timeout.
 */
package com.melvarex.x.gps;

import android.Manifest;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.melvarex.x.collect2.BaseCollector;
import com.melvarex.x.collect2.CollectConfig;
import com.melvarex.x.collect2.CollectResult;
import com.melvarex.x.collect2.CollecterManager;
import com.melvarex.x.gps.util.PermissionChecker;
import com.melvarex.x.log.SWLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GpsCollector extends BaseCollector<LocationData2, LocationManager, Object> implements GpsStatus.Listener, LocationListener, Handler.Callback, Thread.UncaughtExceptionHandler {
    /**
     * These reason texts are passed to sendResult when a run ends without a complete result.
     */
    public static final String SCAN_TIMEOUT_REASON = "Scan timeout";
    public static final String NO_PERMISSION_REASON = "No locate permission";
    public static final String THREAD_DIED_REASON = "timeout thread died";
    public static final String NO_PROVIDER_REASON = "no network and gps";
    public static final String STOP_REASON = "stop gps collect";
    /**
     * Besides being message ids, MSG_NO_PERMISSION, MSG_THREAD_DIED and MSG_NO_PROVIDER are used
     * as the result codes for those failures.
     */
    private static final int MSG_INIT = 0;
    private static final int MSG_SCAN_TIMEOUT = 1;
    private static final int CODE_SCAN_TIMEOUT = 1;
    private static final int MSG_NO_PERMISSION = 2;
    private static final int MSG_THREAD_DIED = 3;
    private static final int MSG_NO_PROVIDER = 4;
    private static final int MSG_STOP = 5;
    private static final long DEFAULT_SCAN_TIMEOUT = 10000L;
    private static final long DEFAULT_LOCATE_TIMEOUT = 10000L;
    private static final long DEFAULT_FALLBACK_TIMEOUT = 5000L;
    private static final long MAX_LOCATE_TIMEOUT = 30000L;
    private static final int DEFAULT_MIN_FIX_EVENTS = 3;
    private Context context;
    private LocationManager locationManager;
    /**
     * Counts satellite-status events in the current run. It is compared against minFixEvents to
     * skip the earliest events of each run.
     */
    private int eventCount = 0;
    private int minFixEvents = DEFAULT_MIN_FIX_EVENTS;
    /**
     * Wall-clock start of the current run in ms. It is -1 until the first onStartCollect and is
     * the base for the elapsed time in isCollectComplete.
     */
    private long lastStartTime = -1L;
    private long locateTimeout = DEFAULT_LOCATE_TIMEOUT;
    private long fallbackTimeout = DEFAULT_FALLBACK_TIMEOUT;
    /**
     * Handler bound to timeoutThread with this object as its callback. releaseHandler sets both to
     * null, and a null handler means no timeout is scheduled or acted on.
     */
    private Handler timeoutHandler;
    private HandlerThread timeoutThread;

    public GpsCollector(Context context, String name) {
        this(context, name, DEFAULT_LOCATE_TIMEOUT);
    }

    public GpsCollector(Context context, String name, long locateTimeout) {
        this(context, name, locateTimeout, DEFAULT_FALLBACK_TIMEOUT);
    }

    /**
     * The background thread is started before context and timeouts are set so the Handler can bind
     * to its looper. offset becomes fallbackTimeout, and both timeouts are clamped by their
     * setters.
     */
    public GpsCollector(Context context, String name, long locateTimeout, long offset) {
        super(name, CollecterManager.getInstance().getWorkHandler());
        this.timeoutThread = new HandlerThread("gps_timeout", Process.THREAD_PRIORITY_BACKGROUND);
        this.timeoutThread.start();
        this.timeoutHandler = new Handler(this.timeoutThread.getLooper(), this);
        // MSG_INIT runs on the timeout thread itself and installs this object as that thread's
        // uncaught exception handler.
        this.timeoutHandler.sendEmptyMessage(MSG_INIT);
        this.context = context;
        this.setLocateTimeout(locateTimeout);
        this.setFallbackTimeout(offset);
    }

    /**
     * Lazily creates result and its list, then returns element 0, so location and satellite
     * callbacks fill the same object. An emptied list gets a fresh element.
     */
    private synchronized LocationData2 obtainLocationData() {
        if (this.result == null) {
            this.result = new CollectResult();
        }

        if (this.result.list == null) {
            this.result.list = new ArrayList();
            this.result.list.add(new LocationData2());
        } else {
            if (this.result.list.isEmpty()) {
                this.result.list.add(new LocationData2());
                return this.result.list.get(0);
            }

            return this.result.list.get(0);
        }

        return this.result.list.get(0);
    }

    /**
     * Only satellite-status events count. With the default minFixEvents of 3, the first two events
     * of a run return early and the third builds the list.
     */
    private void handleGpsStatus(int event, GpsStatus status) {
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            ++this.eventCount;
            if (this.eventCount < this.minFixEvents) {
                return;
            }

            int maxSatellites = status.getMaxSatellites();
            Iterator<GpsSatellite> iterator = status.getSatellites().iterator();
            // Each satellite's values are copied into a GpsSatelliteInfo, so the stored list keeps
            // the readings of this event.
            List<GpsSatelliteInfo> gpsSatelliteList = new ArrayList();

            while (iterator.hasNext() && maxSatellites >= 0) {
                GpsSatellite satellite = iterator.next();
                GpsSatelliteInfo satelliteInfo = new GpsSatelliteInfo(satellite.getPrn());
                satelliteInfo.updateFrom(satellite);
                gpsSatelliteList.add(satelliteInfo);
            }

            // The new list replaces any earlier one, so the latest qualifying event wins.
            LocationData2 data = this.obtainLocationData();
            data.setGpsSatellites(gpsSatelliteList);
            this.tryFinish(data);
        }

    }

    /**
     * Cancels the timeout first so it cannot report a second time. It then makes sure result and
     * its list exist, so dispatchResult gets a non-null list even when no data arrived.
     */
    private void reportError(int code, String message) {
        this.cancelTimeout();
        this.sendResult(code, message, (Object) null);
        this.obtainLocationData();
        this.dispatchResult(this.result.list, this.result.value);
        this.finishCollect();
    }

    /**
     * Requests every update (0 ms, 0 m), delivered on the collector work looper. A
     * NullPointerException, such as one from a locationManager that was never created, is logged
     * and swallowed.
     */
    private void startLocationUpdates(String providerName) {
        try {
            if (Looper.getMainLooper() != null) {
                SWLog.d("Gps addGpsStatusListener");
                this.locationManager.addGpsStatusListener(this);
                SWLog.tag("d").i("Gps requestLocationUpdates with provider = " + providerName);
                this.locationManager.requestLocationUpdates(providerName, 0L, 0.0F, this, CollecterManager.getInstance().getWorkHandler().getLooper());
            }
        } catch (NullPointerException e) {
            SWLog.tag("e").d("Gps failed");
        }

    }

    /**
     * Stores the fix in the shared data and returns whether it completed the run.
     */
    private boolean acceptLocation(Location location) {
        LocationData2 data = this.obtainLocationData();
        data.setLocation(location);
        return this.tryFinish(data);
    }

    /**
     * Before locateTimeout, completion needs a non-empty satellite list and a location. Once
     * locateTimeout has passed, any satellite list (even empty) plus a location is enough, and if
     * fallbackTimeout has also passed beyond locateTimeout the run completes even without them, recording an empty
     * satellite list.
     */
    private boolean isCollectComplete(LocationData2 data) {
        if (data == null) {
            return false;
        } else {
            long currentTime = System.currentTimeMillis();
            // With the defaults of 10000 and 5000 ms: at 4000 ms a fix with an empty satellite
            // list is not enough, at 12000 ms the same pair completes, and at 15000 ms even no fix
            // completes. Before the first start lastStartTime is -1, so costTime exceeds both
            // limits.
            long costTime = currentTime - this.lastStartTime;
            List<GpsSatelliteInfo> gpsSatelliteInfoList = data.getGpsSatellites();
            Location location = data.getLocation();
            if (costTime >= this.locateTimeout) {
                if (gpsSatelliteInfoList != null && location != null) {
                    return true;
                } else if (costTime >= this.locateTimeout + this.fallbackTimeout) {
                    data.setGpsSatellites(Collections.emptyList());
                    return true;
                } else {
                    return false;
                }
            } else {
                boolean scanAndLocationOk = gpsSatelliteInfoList != null && !gpsSatelliteInfoList.isEmpty() && location != null;
                return scanAndLocationOk;
            }
        }
    }

    /**
     * Synchronized because status and location callbacks can both reach it. The first caller that
     * sees complete data unregisters both listeners, cancels the timeout and dispatches, then
     * returns true so onLocationChanged stops.
     */
    private synchronized boolean tryFinish(LocationData2 data) {
        if (this.isCollectComplete(data)) {
            SWLog.d("Gps reportFinish");
            this.locationManager.removeGpsStatusListener(this);
            this.locationManager.removeUpdates(this);
            this.cancelTimeout();
            this.dispatchResult(this.result.list, this.result.value);
            this.finishCollect();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removing MSG_SCAN_TIMEOUT is followed by releaseHandler, which clears every other queued
     * message and quits the timeout thread, so cancelling is final for this collector.
     */
    private synchronized void cancelTimeout() {
        if (this.timeoutHandler != null) {
            this.timeoutHandler.removeMessages(MSG_SCAN_TIMEOUT);
        }

        this.releaseHandler();
    }

    private synchronized void releaseHandler() {
        try {
            if (this.timeoutHandler != null) {
                this.timeoutHandler.removeCallbacksAndMessages((Object) null);
            }

            if (this.timeoutThread != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // quitSafely lets messages that are already due run before the looper stops.
                    // Older releases only have quit, which drops them.
                    this.timeoutThread.quitSafely();
                } else {
                    this.timeoutThread.quit();
                }
            }
        } catch (Exception e) {
            SWLog.tag("e").w(e, "releaseHandler fail");
        } finally {
            this.timeoutHandler = null;
            this.timeoutThread = null;
        }

    }

    /**
     * The null check drops a timeout message that was being handled while releaseHandler ran, so a
     * finished run is not reported again.
     */
    private synchronized void onTimeoutMessage() {
        if (this.timeoutHandler != null) {
            this.onScanTimeout();
        }
    }

    private void onScanTimeout() {
        SWLog.tag("d").i("GpsCollecter scan timeout");
        // Unregistering is guarded by the class lock, the same lock used in onStopCollect and
        // uncaughtException.
        synchronized (GpsCollector.class) {
            this.locationManager.removeGpsStatusListener(this);
            this.locationManager.removeUpdates(this);
        }

        this.reportError(CODE_SCAN_TIMEOUT, SCAN_TIMEOUT_REASON);
    }

    @Override
    protected LocationManager createManager(CollectConfig config) {
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        return this.locationManager;
    }

    /**
     * Values of 0 or less are ignored and keep the previous count.
     */
    public GpsCollector setMinFixEvents(int minFixEvents) {
        if (minFixEvents > 0) {
            this.minFixEvents = minFixEvents;
        }

        return this;
    }

    /**
     * Clamps to 0..30000 ms, so 45000 becomes 30000 and -5 becomes 0.
     */
    public GpsCollector setLocateTimeout(long locateTimeout) {
        if (locateTimeout >= 0L && locateTimeout <= MAX_LOCATE_TIMEOUT) {
            this.locateTimeout = locateTimeout;
        } else if (locateTimeout >= 0L) {
            this.locateTimeout = MAX_LOCATE_TIMEOUT;
        } else {
            this.locateTimeout = 0L;
        }

        return this;
    }

    @Override
    protected void releaseResources() {
        this.releaseHandler();
    }

    @Override
    protected void onStartCollect(CollectConfig config, LocationManager manager) {
        if (!PermissionChecker.hasPermissions(this.context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
            this.reportError(MSG_NO_PERMISSION, NO_PERMISSION_REASON);
        } else {
            SWLog.d("GpsCollecter onStartCollect");
            // Prefers the network provider and uses gps only when network is absent. With neither,
            // the run ends with the no-provider error.
            LocationProvider provider = this.locationManager.getProvider("network");
            if (provider == null) {
                provider = this.locationManager.getProvider("gps");
            }

            String providerName = null;
            if (provider != null) {
                providerName = provider.getName();
            }

            if (!TextUtils.isEmpty(providerName)) {
                // The counter restarts once per run so the minFixEvents skip applies at the start
                // of each run.
                this.eventCount = 0;
                this.startLocationUpdates(providerName);
                // The start time is taken after registering, and isCollectComplete measures
                // elapsed time from it.
                this.lastStartTime = System.currentTimeMillis();
                if (this.timeoutHandler != null) {
                    // The scan timeout fires after locateTimeout plus fallbackTimeout; with
                    // defaults that is 15000 ms, after the 10000 ms locate window ends.
                    this.timeoutHandler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT, this.locateTimeout + this.fallbackTimeout);
                }
            } else {
                this.reportError(MSG_NO_PROVIDER, NO_PROVIDER_REASON);
            }

        }
    }

    /**
     * On Android M and later, checks each required permission in order and stops at the first one
     * not granted (0 is PERMISSION_GRANTED), logging its name. Below M it returns true with an
     * empty log.
     */
    @Override
    public boolean checkPermissions() {
        StringBuilder sb = new StringBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = this.getRequiredPermissions();
            int count = permissions.length;

            for (int index = 0; index < count; ++index) {
                if (this.context.checkSelfPermission(permissions[index]) != 0) {
                    sb.append(permissions[index] + " 权限未设置为允许.\n");
                    this.logMessage(sb.toString());
                    return false;
                }
            }
        }

        this.logMessage(sb.toString());
        return true;
    }

    @Override
    public String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    }

    /**
     * Clamps to 0..10000 ms. The value is added to locateTimeout both for the scan timeout and for
     * the final fallback in isCollectComplete.
     */
    public GpsCollector setFallbackTimeout(long offset) {
        if (offset >= 0L && offset <= 10000L) {
            this.fallbackTimeout = offset;
        } else if (offset >= 0L) {
            this.fallbackTimeout = 10000L;
        } else {
            this.fallbackTimeout = 0L;
        }

        return this;
    }

    /**
     * Unregisters under the class lock, then releases the timeout thread, without dispatching a
     * result.
     */
    @Override
    protected void onStopCollect() {
        synchronized (GpsCollector.class) {
            this.locationManager.removeGpsStatusListener(this);
            this.locationManager.removeUpdates(this);
        }

        this.cancelTimeout();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_INIT:
                // Runs on the timeout thread, so the handler is installed for that thread only.
                Thread.currentThread().setUncaughtExceptionHandler(this);
                break;
            case MSG_SCAN_TIMEOUT:
                this.onTimeoutMessage();
        }

        return false;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        SWLog.d("GpsCollecter onGpsStatusChanged with event = " + event);
        // Passing null makes LocationManager return a new GpsStatus rather than fill an existing
        // one.
        GpsStatus status = this.locationManager.getGpsStatus((GpsStatus) null);
        this.handleGpsStatus(event, status);
    }

    @Override
    public void onLocationChanged(Location location) {
        // If the fix does not complete the run, updates are requested again from the gps provider
        // so that satellite data can arrive. Only when no named gps provider exists is the run
        // ended as a scan timeout.
        SWLog.d("Gps onLocationChanged with provider = %s", location.getProvider());
        boolean accepted = this.acceptLocation(location);
        if (!accepted) {
            LocationProvider provider = this.locationManager.getProvider("gps");
            if (provider != null) {
                String providerName = provider.getName();
                if (!TextUtils.isEmpty(providerName)) {
                    this.startLocationUpdates(providerName);
                    return;
                }
            }

            this.onScanTimeout();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        SWLog.tag("e").e(e, "GPSCollector thread is died.");
        synchronized (GpsCollector.class) {
            this.locationManager.removeGpsStatusListener(this);
            this.locationManager.removeUpdates(this);
        }

        this.reportError(MSG_THREAD_DIED, "thread died");
    }
}
