/*
 * Serves network settings from one lazily created shared instance: an open token, user agent or
 * API host set on it is used first, otherwise values come from the runtime service ServiceLocator
 * returned when the instance was built. Without a runtime service most getters fall back to an
 * empty string, null or false. Server time is kept as an offset from the device's elapsed
 * realtime.
 */
package com.galvonex.networksdk;

import android.os.SystemClock;
import android.text.TextUtils;

import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;

public class NetworkConfig {
    public void init() {

    }

    private String apiHost;
    private String openToken;
    private String userAgent;
    private String sessionId;

    public String getApiHost() {
        return apiHost;
    }

    public void setApiHost(String apiHost) {
        this.apiHost = apiHost;
    }

    private static volatile NetworkConfig instance;


    private IRuntimeService runtimeService;
    /**
     * Zero means no server time has been set; getServerTime then uses the device wall clock.
     */
    private long serverTimeOffset = 0L;

    private NetworkConfig() {
        // Looked up once; a runtime service registered after this constructor runs is never seen
        // by this instance.
        runtimeService = (IRuntimeService) ServiceLocator.getInstance().getService("runtime");
    }

    public static NetworkConfig getInstance() {
        if (instance == null) {
            synchronized (NetworkConfig.class) {
                if (instance == null) {
                    instance = new NetworkConfig();
                }
            }
        }
        return instance;
    }


    public synchronized long getServerTime() {
        if (serverTimeOffset == 0) {
            return System.currentTimeMillis();
        }
        // Adding elapsed realtime keeps the result moving with the server's clock even if the
        // device clock is changed: server time 1000000 set at elapsed 400 stores 999600, and at
        // elapsed 1400 this returns 1001000.
        return serverTimeOffset + SystemClock.elapsedRealtime();
    }



    public String getEid() {
        return null == runtimeService ? "" : runtimeService.eid();
    }

    public String getOpenToken() {
        if(!TextUtils.isEmpty(openToken)){
            return openToken;
        }
        return null == runtimeService ? "" : runtimeService.openToken();
    }

    public void setOpenToken(String openToken) {
        this.openToken = openToken;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * The push WebSocket's address: the API host (setApiHost, else the runtime host) with a ws or
     * wss scheme, path /ws. A host without scheme gets wss.
     */
    public String getWebSocketUrl() {
        String host = !TextUtils.isEmpty(apiHost) ? apiHost : (null == runtimeService ? "" : runtimeService.host());
        if (!host.contains("://")) {
            host = "https://" + host;
        }
        // The leading http becomes ws, so https turns into wss; a scheme not starting with http is
        // left as is, trailing slashes are removed before /ws, and an empty host yields wss:/ws.
        return host.replaceFirst("^http", "ws").replaceAll("/+$", "") + "/ws";
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        if(!TextUtils.isEmpty(userAgent)){
            return userAgent;
        }
        // Returns null rather than an empty string when there is no runtime service.
        return null == runtimeService ? null : runtimeService.userAgent();
    }

    public String getUserId() {
        return null == runtimeService ? "" : runtimeService.userId();
    }

    public String consumerKey() {
        return null == runtimeService ? "" : runtimeService.consumerKey();
    }

    public String consumerSecret() {
        return null == runtimeService ? "" : runtimeService.consumerSecret();
    }

    public boolean isDebugAble() {
        return null == runtimeService ? false : runtimeService.debugAble();
    }

    public synchronized void setServerTime(long serverTime) {
        // A server time equal to the current elapsed realtime stores 0, which getServerTime reads
        // as unset.
        this.serverTimeOffset = serverTime - SystemClock.elapsedRealtime();
    }

}
