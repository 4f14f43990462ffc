package com.tencent.mars;

/**
 * Stand-in for Tencent Mars (not served; its native library is not available). No long or short
 * link is ever set up here: the IM code runs without Mars and uses its own HTTP requests.
 */
public class Mars {
    public static void onCreate(boolean isFirstStartup) {
    }
}
