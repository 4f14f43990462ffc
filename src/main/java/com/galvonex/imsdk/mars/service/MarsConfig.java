package com.galvonex.imsdk.mars.service;

/**
 * Where the Mars links go: host, long- and short-link ports, a secondary host, the server's public
 * key and the client id sent when the session opens.
 */
public interface MarsConfig {

    String getHost();

    int getShortPort();

    int getLongPort();

    String getSecondaryHost();

    String getPublicKey();

    String getClientId();
}
