package com.hpplay.sdk.source.mirror;

import com.hpplay.sdk.source.protocol.Session;

/**
 * Stand-in for the Lebo casting SDK's mirror session with one receiver (vendor SDK, not served).
 * No receiver answers here: the mirror status query and each set-up step fail (0 / false), as
 * with a receiver that does not respond, so a session never starts.
 */
public class MirrorSession {
    private final String deviceId;
    private final String ip;
    private final int port;
    private String sessionTime;

    public MirrorSession(String deviceId, String ip, int port) {
        this.deviceId = deviceId;
        this.ip = ip;
        this.port = port;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    /** No data connection is ever opened. */
    public Session getSession() {
        return null;
    }

    public void setSessionTime(String sessionTime) {
        this.sessionTime = sessionTime;
    }

    public int queryMirrorStatus() {
        return 0;
    }

    public int setupVideo(int port) {
        return 0;
    }

    public boolean setupAudio() {
        return false;
    }

    public boolean record() {
        return false;
    }

    public boolean sendHeartbeat() {
        return false;
    }

    public boolean disconnect() {
        return true;
    }

    public void handleDisconnect() {
    }
}
