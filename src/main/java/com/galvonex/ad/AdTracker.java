/*
 * Sends ad exposure and click analytics events. Each public method passes a fixed event name to
 * one shared helper, which attaches the ad key and app type as parameters when they are present.
 */
package com.galvonex.ad;

import android.text.TextUtils;

import com.melvenix.android.util.AnalyticsUtils;

import java.util.HashMap;

public final class AdTracker {

    /**
     * Adds itemId and type only for non-empty values. With neither value, the event is sent
     * without a parameter map.
     */
    private static void trackEvent(String event, String adKey, String appType) {
        HashMap<String, String> map = new HashMap<String, String>(2);
        if (!TextUtils.isEmpty(adKey)) {
            map.put("itemId", adKey);
        }
        if (!TextUtils.isEmpty(appType)) {
            map.put("type", appType);
        }
        if (map.size() > 0) {
            AnalyticsUtils.traceEventWithParams(event, map);
        } else {
            AnalyticsUtils.traceEventSimple(event);
        }
    }

    /**
     * 追踪广告曝光次数
     */
    public static void trackExposure(String adKey, String appType) {
        trackEvent("ad_exposure", adKey, appType);
    }

    /**
     * 追踪广告点击次数
     */
    public static void trackClick(String adKey, String appType) {
        trackEvent("ad_click", adKey, appType);
    }
}
