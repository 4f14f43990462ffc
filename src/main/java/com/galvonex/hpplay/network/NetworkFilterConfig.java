package com.galvonex.hpplay.network;

import java.net.Inet4Address;
import java.net.InterfaceAddress;

/**
 * The IPv4 subnet of the device's current network, used to keep only cast receivers on it.
 */
public class NetworkFilterConfig {
    private final byte[] address;
    private final int prefixLength;

    private NetworkFilterConfig(byte[] address, int prefixLength) {
        this.address = address;
        this.prefixLength = prefixLength;
    }

    /**
     * False when the device has no IPv4 network to compare with.
     */
    public boolean isAvailable() {
        return address != null;
    }

    byte[] getAddress() {
        return address;
    }

    int getPrefixLength() {
        return prefixLength;
    }

    public static class Builder {
        private final InterfaceAddress network;

        public Builder(InterfaceAddress network) {
            this.network = network;
        }

        public NetworkFilterConfig build() {
            if (network == null || !(network.getAddress() instanceof Inet4Address)) {
                return new NetworkFilterConfig(null, 0);
            }
            return new NetworkFilterConfig(network.getAddress().getAddress(), network.getNetworkPrefixLength());
        }
    }
}
