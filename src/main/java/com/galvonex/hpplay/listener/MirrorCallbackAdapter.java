package com.galvonex.hpplay.listener;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

/**
 * OnMirrorListener that ignores every event; listeners override only those they need.
 */
public class MirrorCallbackAdapter implements OnMirrorListener {

    @Override
    public void onMirrorStart(LelinkServiceInfo info) {
    }

    @Override
    public void onMirrorStop(LelinkServiceInfo info, OnMirrorListener.StopInfo stopInfo) {
    }

    @Override
    public void onMirrorError(OnMirrorListener.ErrorInfo errorInfo) {
    }
}
