package com.hpplay.sdk.source.browse.api;

/**
 * Stand-in for the Lebo casting SDK's receiver-device record (vendor SDK, not served): a
 * receiver's id, name, address and service types. No receiver is ever found here (see
 * {@link LelinkServiceManager}).
 */
public class LelinkServiceInfo {
    private String uid;
    private String name;
    private String ip;
    private String types;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getTypes() {
        return types;
    }
}
