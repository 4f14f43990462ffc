package com.melvenix.android.config;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melvenix.android.data.prefs.AppPrefs;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.galvonex.bridge.LocationCallbackBridge;
import com.galvonex.bridge.SearchBridge;
import com.galvonex.bridge.TodoNoticeBridge;
import com.galvonex.cast.CastManager;
import com.galvonex.framework.router.Router;
import com.galvonex.im.client.ImClientManager;
import com.galvonex.location.LocationLog;
import com.galvonex.module.sdk.ModuleManager;
import com.galvonex.router.RouteCacheListener;
import com.galvonex.search.base.SearchManager;
import com.galvonex.telephone_rec.CallRecognitionManager;
import com.galvonex.todonoticenew.TodoNoticeRouter;
import com.galvonex.utils.ActivityForegroundTracker;
import com.zennoria.meeting.call.MeetingCallFactory;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The program's Application (the manifest names it). EContactApplication does the start-up common
 * to every process; this class adds, in the main process, what nothing else starts: the activity
 * callbacks, the IM client, the router's interceptor, the modules named in the manifest, casting
 * and the meeting call helpers. It also points AppConfig.host at the stored server type, so every
 * URL is built from the manifest's endpoint rather than the host written in AppConfig.
 */
public class MelvenixApplication extends EContactApplication {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static MelvenixApplication app;
    private static volatile boolean foreground;
    private static final HeartbeatManager heartbeatManager = new HeartbeatManager();

    private WeakReference<Activity> currentActivity;
    private final DownloadComponent downloadComponent = new DownloadComponent();

    public static Context getContext() {
        return app;
    }

    public static MelvenixApplication getApp() {
        return app;
    }

    public static boolean isForeground() {
        return foreground;
    }

    public static HeartbeatManager getHeartbeatManager() {
        return heartbeatManager;
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity == null ? null : new WeakReference<>(activity);
    }

    private android.os.PowerManager.WakeLock wakeLock;

    /**
     * Keeps the CPU running while a voice message plays with the screen off; released by
     * {@link #releaseWakeLock()}, or after ten minutes at the latest. Calls do not stack.
     */
    public synchronized void acquireWakeLock() {
        if (wakeLock == null) {
            android.os.PowerManager pm = (android.os.PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm == null) {
                return;
            }
            wakeLock = pm.newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK, "melvenix:voice");
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire(10 * 60 * 1000L);
    }

    public synchronized void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public DownloadComponent getDownloadComponent() {
        return downloadComponent;
    }

    @Override
    public void onCreate() {
        app = this;
        super.onCreate();
        AppConfig.switchEndpoint(this, AppPrefs.getServerType());
        if (isMainProcess()) {
            startMainProcessServices();
        }
    }

    @Override
    protected void onInitMainProcess() {
        app = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
        ActivityForegroundTracker.getInstance().register(this).addCallback(
                new ActivityForegroundTracker.ForegroundListener() {
                    @Override
                    public void onForeground(Activity activity) {
                        foreground = true;
                        heartbeatManager.start();
                    }

                    @Override
                    public void onBackground(Activity activity) {
                        foreground = false;
                        heartbeatManager.stop();
                    }
                });
    }

    /**
     * The hook above runs first thing in EContactApplication.onCreate, before the stores, the
     * account and the endpoint are set up; what needs them starts here, after them.
     */
    private void startMainProcessServices() {
        ImClientManager.getInstance().init(this);
        Router.setInterceptor(new RouteCacheListener());
        ModuleManager.getInstance().init(this);
        CastManager.getInstance().init(this, "YOUR_CAST_APP_ID", "YOUR_CAST_APP_SECRET", AppConfig.host, false);
        MeetingCallFactory.INSTANCE.init(this);
        CallRecognitionManager.init(this);
        SearchManager.setService(new SearchBridge());
        TodoNoticeRouter.setHandler(new TodoNoticeBridge());
        LocationLog.setCallback(new LocationCallbackBridge());
        // A signed-in user has accepted the privacy terms, so the device id may be read now.
        if (AppPrefs.isLogin()) {
            AppConfig.getDeviceId();
        }
    }

    /**
     * While the app is in the foreground, asks the IM client to poll once every interval (origin
     * "heartbeat"), so messages arrive even when the long link is silently down. The tick counts
     * the beats since start and is written into the poll's log line.
     */
    public static final class HeartbeatManager implements Runnable {
        static final long INTERVAL_MS = 5 * 60 * 1000L;
        private int tick;

        public int getTick() {
            return tick;
        }

        void start() {
            mainHandler.removeCallbacks(this);
            mainHandler.postDelayed(this, INTERVAL_MS);
        }

        void stop() {
            mainHandler.removeCallbacks(this);
        }

        @Override
        public void run() {
            tick++;
            ImClientManager.getInstance().pollOnce("heartbeat");
            mainHandler.postDelayed(this, INTERVAL_MS);
        }
    }

    /**
     * Screens that wait for a download; a screen that goes away is released, so no download
     * result is handed to a destroyed activity.
     */
    public static final class DownloadComponent {
        private final Set<Object> owners = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

        public void unregister(Object owner) {
            owners.remove(owner);
        }

        public void releaseActivity(Activity activity) {
            unregister(activity);
        }
    }
}
