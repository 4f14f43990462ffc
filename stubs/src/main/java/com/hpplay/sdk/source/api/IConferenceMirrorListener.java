package com.hpplay.sdk.source.api;

import java.util.List;

/**
 * Stand-in for the Lebo casting SDK's callback for mirroring to several receivers.
 */
public interface IConferenceMirrorListener extends ILelinkPlayerListener {
    void onError(int what, int extra, String deviceId);

    void onConnectedDevs(List<String> deviceIds);

    void onConnectFailedDevs(List<String> deviceIds);
}
