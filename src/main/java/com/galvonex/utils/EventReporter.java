package com.galvonex.utils;

import ly.count.android.sdk.Countly;

/**
 * Usage events for the analytics server, plus the register-flow state that the register events
 * are labelled with. Events are dropped while analytics is not started.
 */
public final class EventReporter {
    public static final ReportCounters counters = new ReportCounters();

    private EventReporter() {
    }

    /**
     * Register-flow state: retryCount says where registration was entered from (1..4), sentCount
     * how the verification code was sent (1..3); 0 means unknown.
     */
    public static final class ReportCounters {
        public static int retryCount;
        public static int sentCount;
    }

    public static final class ReportFlags {
        /**
         * Set once a company has been created in this session.
         */
        public static boolean enabled;
    }

    public static void reportEvent(String key) {
        Countly countly = Countly.sharedInstance();
        if (countly.isInitialized()) {
            countly.events().recordEvent(key);
        }
    }
}
