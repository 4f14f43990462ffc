/*
 * Drives screen mirroring to a Lelink receiver through the hpplay SDK. init stores a LelinkConfig,
 * and getSession lazily builds a PlayerSession that pairs a LelinkPlayer with the service manager
 * and wires in the inner connect, player and browse listeners; calls that reach the player or
 * service manager throw until init has run. connect and connectByPin record the activity and the
 * audio choice and set pendingMirror, so ConnectListener.onConnect posts startMirror to the main
 * thread once the device connects. SDK callbacks update the shared isConnected, playing and
 * connectedService state and report through ListenerDispatcher on the main looper.
 */
package com.galvonex.hpplay;

import android.app.Activity;

import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkPlayer;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.ILelinkServiceManager;
import com.hpplay.sdk.source.browse.api.IPinCodeListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceManager;
import com.hpplay.sdk.source.browse.api.LelinkSetting;
import com.galvonex.hpplay.listener.BrowseCallback;
import com.galvonex.hpplay.listener.OnConnectListener;
import com.galvonex.hpplay.listener.OnMirrorListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class HpplayManager {
    private static final String TAG = "b";

    private static HpplayManager instance;

    public static HpplayManager getInstance() {
        if (instance == null) instance = new HpplayManager();
        return instance;
    }

    /**
     * Weak so the manager does not keep the activity alive; startMirror checks that it is still
     * there.
     */
    private WeakReference<Activity> activityRef;
    /**
     * When true, a successful connection goes straight on to mirroring.
     */
    private boolean pendingMirror;
    private PlayerSession session;
    private LelinkConfig config;

    private ConnectListener connectListener = new ConnectListener();
    private boolean isConnected;

    private PlayerListener playerListener = new PlayerListener();
    private boolean playing;

    private long playStartTime;
    private boolean mirrorAudio;

    private BrowseListener browseListener = new BrowseListener();
    private LelinkServiceInfo connectedService;
    private ListenerDispatcher dispatcher = new ListenerDispatcher();

    public HpplayManager() {
    }

    /**
     * onConnectStart fires before the PIN is resolved. A parse result of 1 connects to the
     * resolved service; any other result reports a PIN error with an empty message. The
     * pendingMirror value set here makes the later onConnect start mirroring.
     */
    private void requestPinCode(int code, boolean mirror) {
        pendingMirror = mirror;
        dispatcher.notifyPinCodeReady();
        getServiceManager().addPinCodeServiceInfo(String.valueOf(code), new IPinCodeListener() {
            @Override
            public void onParceResult(int i, LelinkServiceInfo lelinkServiceInfo) {
                if (i == 1) {
                    getPlayer().connect(lelinkServiceInfo);
                } else {
                    dispatcher.notifyConnectError(OnConnectListener.Error.PIN, "");
                }
            }
        });
    }

    //////// private //////////////////////
    private LelinkPlayer getPlayer() {
        return getSession().getPlayer();
    }

    private ILelinkServiceManager getServiceManager() {
        return getSession().getServiceManager();
    }

    /**
     * Throws until init supplies a config. The session is built once and reused until release
     * clears it, so the SDK listeners are attached once per session.
     */
    private PlayerSession getSession() {
        if (config == null) {
            throw new IllegalStateException("please init params first");
        }
        if (session == null) {
            LelinkSetting lelinkSetting = new LelinkSetting.LelinkSettingBuilder(config.getAppKey(), config.getAppSecret())
                    .build();
            // 初始化sdk
            LelinkPlayer lp = new LelinkPlayer(config.getApplication());

            lp.setConnectListener(connectListener);
            lp.setPlayerListener(playerListener);

            ILelinkServiceManager serviceManager = LelinkServiceManager.getInstance(config.getApplication());
            // Passes the config's extra option, which is null unless setExtraOption was called.
            serviceManager.setOption(1048593, config.getExtraOption());
            serviceManager.setDebug(false);
            serviceManager.setLelinkSetting(lelinkSetting);
            serviceManager.setOnBrowseListener(browseListener);
            session = new PlayerSession(lp, serviceManager);
        }
        return session;
    }

    /**
     * Example: (3, 7) gives "(what=3;info=7)".
     */
    private static String describeError(int what, int info) {
        return "(what=" + what + ";info=" + info + ")";
    }

    /**
     * If the activity is gone, reports an ACTIVITY mirror error and leaves connectedService
     * unchanged. Otherwise it records the service that later start and stop events report, fills
     * LelinkPlayerInfo with the activity, the service and the audio flag, sets that as the data
     * source and starts the player.
     */
    private void startMirror(LelinkServiceInfo info) {
        WeakReference<Activity> param = activityRef;
        if (param == null || param.get() == null) {
            dispatcher.notifyMirrorError(OnMirrorListener.ErrorInfo.ACTIVITY);
            return;
        }
        connectedService = info;
        LelinkPlayerInfo playerInfo = new LelinkPlayerInfo();
        playerInfo.setType(2);
        playerInfo.setActivity(activityRef.get());
        playerInfo.setLelinkServiceInfo(info);
        playerInfo.setMirrorAudioEnable(mirrorAudio);
        playerInfo.setResolutionLevel(1);
        playerInfo.setBitRateLevel(4);
        getPlayer().setDataSource(playerInfo);
        getPlayer().start();
    }

    /** connect to service */
    public void connect(Activity activity, LelinkServiceInfo info, boolean withAudio) {
        // Stored before connecting so that startMirror, posted from onConnect, finds the activity
        // and the audio flag.
        activityRef = new WeakReference<>(activity);
        mirrorAudio = withAudio;
        pendingMirror = true;
        getPlayer().connect(info);
    }

    /**
     * With setAuth(true) the session is built here. Otherwise the first call that needs it builds
     * the session, and isAuth stays false until then.
     */
    public void init(LelinkConfig config) {
        this.config = config;
        if (config.isAuth()) {
            getSession();
        }
    }

    public void addConnectListener(OnConnectListener listener) {
        dispatcher.addConnectListener(listener);
    }

    public void addMirrorListener(OnMirrorListener listener) {
        dispatcher.addMirrorListener(listener);
    }

    /**
     * Same as browseAuto with supportAddress true, so results are limited to devices on the
     * current network.
     */
    public void browse(BrowseCallback browseCallback) {
        browseAuto(browseCallback, true);
    }

    /** 搜索lelink直播设备 */
    public void browseAuto(BrowseCallback browseCallback, boolean supportAddress) {
        dispatcher.setServiceListener(browseCallback);
        dispatcher.setAutoConnect(supportAddress);
        // Results come back through BrowseListener to the dispatcher, which filters them and hands
        // them to browseCallback on the main thread.
        getServiceManager().browse(1);
    }

    /**
     * Empty unless the device is both connected and playing.
     */
    public String getConnectedName() {
        if (isMirroring()) {
            return connectedService.getName();
        }
        return "";
    }

    public void ensureSession() {
        // just init the session, make sure no nullPointException
        getSession();
    }

    public boolean isMirroring() {
        return isConnected && playing;
    }

    /**
     * Does nothing before a session exists. The stop and disconnect events capture
     * connectedService when they are posted, so clearing the field afterwards does not change what
     * listeners receive. Any service the player still reports as connected is then disconnected as
     * well.
     */
    public void stopMirror() {
        if (!isAuth()) {
            return ;
        }
        isConnected = false;
        getPlayer().stop();

        dispatcher.notifyMirrorStopped(connectedService, OnMirrorListener.StopInfo.NORMAL);
        if (connectedService != null) {
            getPlayer().disConnect(connectedService);
        }
        // Sent even when no service was recorded, in which case listeners receive null.
        dispatcher.notifyDisconnected(connectedService);

        connectedService = null;
        // With no callback set, later browse results are dropped.
        dispatcher.setServiceListener(null);

        List<LelinkServiceInfo> connects = getPlayer().getConnectLelinkServiceInfos();

        if (connects != null && !connects.isEmpty()) {
            for (LelinkServiceInfo tmp : connects) {
                getPlayer().disConnect(tmp);
            }
        }
    }

    public void removeConnectListener(OnConnectListener listener) {
        dispatcher.removeConnectListener(listener);
    }

    public void removeMirrorListener(OnMirrorListener listener) {
        dispatcher.removeMirrorListener(listener);
    }

    /**
     * The PIN path also mirrors after connecting, like connect.
     */
    public void connectByPin(Activity activity, int code, boolean withAudio) {
        activityRef = new WeakReference<>(activity);
        mirrorAudio = withAudio;
        requestPinCode(code, true);
    }

    public boolean isAuth() {
        return session != null;
    }

    /**
     * Stops an active mirror first, then releases the player and drops the session. The config
     * stays, so the next call that needs the SDK builds a fresh session.
     */
    public void release() {
        if (isAuth()) {
            if (isMirroring()) {
                stopMirror();
            }
            isConnected = false;
            playing = false;
            session.player.release();
            session = null;
        }
    }

    /**
     * Throws like the other SDK calls if init has not run; clearing the callback drops results
     * that are still pending.
     */
    public void stopBrowse() {
        getServiceManager().stopBrowse();
        dispatcher.setServiceListener(null);
    }

    // 搜索接口回调
    private class BrowseListener implements IBrowseListener {
        @Override
        public void onBrowse(int i, List<LelinkServiceInfo> list) {
            // Filtering and the hop to the main thread both happen in the dispatcher.
            dispatcher.onBrowseResult(i, list);
        }
    }

    /**
     * Holds the player and the service manager that getSession builds together; release discards
     * the pair.
     */
    private final static class PlayerSession {
        private ILelinkServiceManager serviceManager;
        private LelinkPlayer player;

        PlayerSession(LelinkPlayer player, ILelinkServiceManager serviceManager) {
            this.player = player;
            this.serviceManager = serviceManager;
        }

        ILelinkServiceManager getServiceManager() {
            return serviceManager;
        }

        LelinkPlayer getPlayer() {
            return player;
        }
    }

    private class ConnectListener implements IConnectListener {
        @Override
        public void onConnect(LelinkServiceInfo info, int i) {
            // Mirroring is posted to the main handler rather than started inside this SDK
            // callback.
            isConnected = true;
            dispatcher.notifyConnected(info);
            if (pendingMirror) {
                dispatcher.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        startMirror(info);
                    }
                });
            }
        }

        @Override
        public void onDisconnect(LelinkServiceInfo info, int what, int info1) {
            // Any code other than 212010 is reported as a disconnect. With 212010, info 212012
            // returns before connectedService is cleared; any other info becomes a CONNECT error
            // with a message built by describeError.
            HpplayLogger.d(TAG, "ILelinkPlayerListener_onError:i=" + what + "|i1=" + info1);
            isConnected = false;
            if (what != 212010) {
                dispatcher.notifyDisconnected(info);
            } else {
                if (info1 == 212012) return;
                dispatcher.notifyConnectError(
                        OnConnectListener.Error.CONNECT,
                        describeError(what, info1));
            }
            connectedService = null;
        }
    }

    /**
     * Tracks playing from the SDK player events; onStart and onStop report the current
     * connectedService.
     */
    private class PlayerListener implements ILelinkPlayerListener {
        @Override
        public void onCompletion() {
            HpplayLogger.d(TAG, "ILelinkPlayerListener_onCompletion");
            playing = false;
        }

        @Override
        public void onPositionUpdate(long l, long l1) {
        }

        @Override
        public void onError(int i, int i1) {
            // The error codes go only to the log; listeners get the generic OTHER error.
            HpplayLogger.d(TAG, "ILelinkPlayerListener_onError:i=" + i + "|i1=" + i1);
            playing = false;
            dispatcher.notifyMirrorError(OnMirrorListener.ErrorInfo.OTHER);
        }

        @Override
        public void onInfo(int type, int extra) {
            HpplayLogger.d(TAG, "ILelinkPlayerListener_onInfo:i=" + type + "|i1=" + extra);
        }

        @Override
        public void onLoading() {
        }

        @Override
        public void onPause() {
            HpplayLogger.d(TAG, "ILelinkPlayerListener_onPause");
        }

        @Override
        public void onSeekComplete(int i) {

        }

        @Override
        public void onStart() {
            HpplayLogger.d(TAG, "ILelinkPlayerListener_onStart");
            playing = true;
            // Once playing is set, isMirroring turns true as long as the connection holds.
            playStartTime = System.currentTimeMillis();
            dispatcher.notifyMirrorStarted(connectedService);
        }

        @Override
        public void onStop() {
            HpplayLogger.d(TAG, "ILelinkPlayerListener_onStop");
            // Reports StopInfo.ERROR, whereas stopMirror sends NORMAL itself.
            playing = false;
            dispatcher.notifyMirrorStopped(connectedService, OnMirrorListener.StopInfo.ERROR);
        }

        @Override
        public void onVolumeChanged(float v) {
        }
    }
}
