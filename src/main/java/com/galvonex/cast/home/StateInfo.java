package com.galvonex.cast.home;

/**
 * State of the device search screen: NORMAL lists devices, EMPTY found none within 10 seconds,
 * NO_WIFI has no Wi-Fi connection.
 */
public enum StateInfo {
    NORMAL,
    EMPTY,
    NO_WIFI
}
