package com.galvonex.networksdk.network;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Resolves host names for a WebSocket connection in place of the default DNS.
 */
public interface HostResolver {

    List<InetAddress> lookup(String hostname) throws UnknownHostException;
}
