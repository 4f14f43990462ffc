package com.galvonex.imsdk.push;

/**
 * The state of the push connection: 0 while it is open, -1 otherwise.
 */
public class StringResolver {

    private static volatile int connectState = -1;

    public static int getConnectState() {
        return connectState;
    }

    static void setConnectState(int state) {
        connectState = state;
    }
}
