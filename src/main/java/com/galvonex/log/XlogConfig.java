/*
 * Holds the client id, a debug flag and the user, eId and device ids; XlogManager.init copies each
 * value into its own instance, and the three ids then appear in every line it writes.
 */
package com.galvonex.log;

/**
 * Identity written into every log line by {@link XlogManager#init}.
 */
public class XlogConfig {
    /**
     * When set, XlogManager uses it in the log file name in place of EnvConfig's app id.
     */
    private String clientId;
    private boolean debug;
    private String deviceId;
    private String userId;
    private String eId;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String geteId() {
        return eId;
    }

    public void seteId(String eId) {
        this.eId = eId;
    }
}
