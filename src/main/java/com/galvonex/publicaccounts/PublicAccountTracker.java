package com.galvonex.publicaccounts;

import com.dornemex.eas.eclite.model.RecMessageItem;
import com.melvenix.android.util.AnalyticsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage statistics of public-account articles: which message of which account was opened or
 * shared, and its link.
 */
public final class PublicAccountTracker {

    private PublicAccountTracker() {
    }

    public static void trackMessageEvent(String event, RecMessageItem message, String url) {
        Map<String, String> params = new HashMap<>();
        if (message != null) {
            params.put("msgId", message.msgId);
            params.put("pubId", message.fromUserId);
        }
        params.put("url", url);
        AnalyticsUtils.traceEventWithParams(event, params);
    }

    public static void traceShareClick(String event, RecMessageItem message, String url) {
        trackMessageEvent(event, message, url);
    }
}
