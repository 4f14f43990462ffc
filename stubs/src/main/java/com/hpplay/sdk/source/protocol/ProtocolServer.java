package com.hpplay.sdk.source.protocol;

import com.hpplay.sdk.source.api.ILelinkPlayerListener;

/**
 * Stand-in for the Lebo casting SDK's control server, which casting receivers call back on. No
 * receiver exists here (see {@link com.hpplay.sdk.source.browse.api.LelinkServiceManager}), so no
 * server is opened.
 */
public class ProtocolServer {
    public ProtocolServer(ILelinkPlayerListener listener, String ip, int port) {
    }

    public void startServer() {
    }

    public void stopServer() {
    }
}
