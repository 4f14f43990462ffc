package com.tencent.mars;

/**
 * Stand-in for Tencent Mars' app-state events. Without Mars there is no link to tell of them.
 */
public class BaseEvent {
    public static void onForeground(boolean forward) {
    }

    public static void onNetworkChange() {
    }
}
