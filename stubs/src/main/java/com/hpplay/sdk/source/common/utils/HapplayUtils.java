package com.hpplay.sdk.source.common.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Stand-in for the Lebo casting SDK's utilities: this device's own IPv4 address on the local
 * network (the first non-loopback one), or "0.0.0.0" when it has none.
 */
public class HapplayUtils {
    public static String getLoaclIp() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no usable interface: fall through
        }
        return "0.0.0.0";
    }
}
