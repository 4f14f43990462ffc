package com.hpplay.sdk.source.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Lebo casting SDK's player (vendor SDK, not served). No casting receiver can be
 * reached here: a connection attempt ends, on the main thread, in onDisconnect with a
 * connect-failure code, nothing is ever connected, and starting playback reports an error.
 */
public class LelinkPlayer {
    /** Connection failed. */
    public static final int CONNECT_FAILURE = 212000;
    /** Playback failed: no connected receiver. */
    public static final int PUSH_ERROR_NOT_CONNECTED = 210000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IConnectListener connectListener;
    private ILelinkPlayerListener playerListener;
    private LelinkPlayerInfo dataSource;

    public LelinkPlayer(Context context) {
    }

    public void setConnectListener(IConnectListener listener) {
        connectListener = listener;
    }

    public void setPlayerListener(ILelinkPlayerListener listener) {
        playerListener = listener;
    }

    public void connect(LelinkServiceInfo info) {
        handler.post(() -> {
            if (connectListener != null) {
                connectListener.onDisconnect(info, CONNECT_FAILURE, 0);
            }
        });
    }

    public boolean disConnect(LelinkServiceInfo info) {
        return false;
    }

    public List<LelinkServiceInfo> getConnectLelinkServiceInfos() {
        return new ArrayList<>();
    }

    public void setDataSource(LelinkPlayerInfo info) {
        dataSource = info;
    }

    public void start() {
        handler.post(() -> {
            if (playerListener != null) {
                playerListener.onError(PUSH_ERROR_NOT_CONNECTED, 0);
            }
        });
    }

    public void stop() {
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
