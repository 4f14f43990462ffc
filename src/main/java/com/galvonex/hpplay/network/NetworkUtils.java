package com.galvonex.hpplay.network;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

/**
 * Subnet checks for cast receivers: a receiver is on the current network when its IPv4 address
 * shares the device's network prefix.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * The IPv4 address (with its prefix length) of the first interface that is up and not
     * loopback; null when there is none.
     */
    public static InterfaceAddress getCurrentNetwork() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InterfaceAddress address : nif.getInterfaceAddresses()) {
                    if (address.getAddress() instanceof Inet4Address) {
                        return address;
                    }
                }
            }
        } catch (SocketException | NullPointerException ignored) {
        }
        return null;
    }

    public static boolean isSameNetwork(NetworkFilterConfig config, String ip) {
        if (config == null || !config.isAvailable() || ip == null || !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return false;
        }
        byte[] other;
        try {
            other = InetAddress.getByName(ip).getAddress();
        } catch (UnknownHostException e) {
            return false;
        }
        byte[] own = config.getAddress();
        int bits = config.getPrefixLength();
        for (int i = 0; i < 4 && bits > 0; i++, bits -= 8) {
            int mask = bits >= 8 ? 0xff : (0xff << (8 - bits)) & 0xff;
            if ((own[i] & mask) != (other[i] & mask)) {
                return false;
            }
        }
        return true;
    }
}
