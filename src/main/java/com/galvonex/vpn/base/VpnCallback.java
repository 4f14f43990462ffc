package com.galvonex.vpn.base;

public interface VpnCallback {
    /** The VPN login went through. */
    default void vpnSuccess() {
    }
}
