package com.galvonex.hpplay.listener;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

/**
 * Mirroring events of the cast player, delivered on the main thread by ListenerDispatcher.
 */
public interface OnMirrorListener {

    /**
     * NORMAL: stopped by the app; ERROR: stopped by the player.
     */
    enum StopInfo {
        NORMAL,
        ERROR
    }

    /**
     * ACTIVITY: the activity to mirror is gone; OTHER: the player reported an error.
     */
    enum ErrorInfo {
        ACTIVITY,
        OTHER
    }

    void onMirrorStart(LelinkServiceInfo info);

    void onMirrorStop(LelinkServiceInfo info, StopInfo stopInfo);

    void onMirrorError(ErrorInfo errorInfo);
}
