package com.melvenix.android.util;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

/**
 * Records usage events with Countly (started by CountlyHelper). Until Countly is initialised, for
 * example before privacy consent, events are dropped. An event has a key, a count and an optional
 * segmentation; the one-value forms record {"label": value}, and the (key, label, eventId) forms
 * of the old statistics code record eventId with {key: label}. The many names are the ones the
 * callers use.
 */
public class AnalyticsUtils {

    protected AnalyticsUtils() {
    }

    /**
     * A copy without null keys or values, which Countly refuses.
     */
    public static Map<String, String> toSegmentation(Map<String, String> params) {
        Map<String, String> segmentation = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    segmentation.put(e.getKey(), e.getValue());
                }
            }
        }
        return segmentation;
    }

    public static void traceEventCount(String event, Map<String, String> params, int count) {
        if (StringUtils2.isEmpty(event) || count <= 0) {
            return;
        }
        Countly countly = Countly.sharedInstance();
        if (countly.isInitialized()) {
            countly.recordEvent(event, toSegmentation(params), count);
        }
    }

    public static void traceEventWithParams(String event, Map<String, String> params) {
        traceEventCount(event, params, 1);
    }

    private static void traceLabel(String event, String key, Object value) {
        Map<String, String> params = new HashMap<>();
        if (value != null) {
            params.put(key, String.valueOf(value));
        }
        traceEventWithParams(event, params);
    }

    public static void traceEvent(String event, Object label) {
        traceLabel(event, "label", label);
    }

    public static void traceEvent(String event) {
        traceEventWithParams(event, null);
    }

    public static void traceSingleEvent(String event) {
        traceEvent(event);
    }

    public static void traceEventSimple(String event) {
        traceEvent(event);
    }

    /** An event with its attributes and a numeric value (e.g. a count of days). */
    public static void onEventValue(String event, Map<String, String> params, int value) {
        if (StringUtils2.isEmpty(event)) {
            return;
        }
        Countly countly = Countly.sharedInstance();
        if (countly.isInitialized()) {
            countly.recordEvent(event, toSegmentation(params), 1, value);
        }
    }

    public static void trackEvent(String event) {
        traceEvent(event);
    }

    public static void onEvent(String event) {
        traceEvent(event);
    }

    public static void logEvent(String event) {
        traceEvent(event);
    }

    public static void recordEvent(String event) {
        traceEvent(event);
    }

    public static void trackClick(String event) {
        traceEvent(event);
    }

    public static void trace(String event) {
        traceEvent(event);
    }

    public static void traceClickEvent(String event) {
        traceEvent(event);
    }

    public static void trackOpen(String event, Map<String, String> params) {
        traceEventWithParams(event, params);
    }

    public static void trackEventWithParams(String event, Map<String, String> params) {
        traceEventWithParams(event, params);
    }

    public static void traceWithParams(String event, Map<String, String> params) {
        traceEventWithParams(event, params);
    }

    public static void trackWithParams(String event, Map<String, String> params) {
        traceEventWithParams(event, params);
    }

    public static void track(String event, Map<String, String> params) {
        traceEventWithParams(event, params);
    }

    /**
     * (event, label, value): the label names the value; a null label records it as "value".
     */
    public static void trackEventWithValue(String event, String label, Object value) {
        traceLabel(event, label == null ? "value" : label, value);
    }

    public static void trackEventWithParams(String event, String label, Object value) {
        trackEventWithValue(event, label, value);
    }

    public static void track(String event, String label, Object value) {
        trackEventWithValue(event, label, value);
    }

    /**
     * The statistics of the contacts tab: which entry opened it.
     */
    public static void trackEventWithValue(Object value) {
        traceEvent("contact_tab_open", value);
    }

    public static void logSearchOpenSource(Object source) {
        traceEvent("search_open", source);
    }

    /**
     * (key, label, eventId): records eventId with {key: label}.
     */
    public static void trackEvent(String key, String label, String eventId) {
        traceLabel(eventId, key, label);
    }

    public static void traceUmengEvent(String key, String label, String eventId) {
        trackEvent(key, label, eventId);
    }

    public static void traceEventWithParam(String key, String label, String eventId) {
        trackEvent(key, label, eventId);
    }

    public static void traceLabeledEvent(String key, String label, String eventId) {
        trackEvent(key, label, eventId);
    }

    public static void traceEventWithValue(String key, String label, String eventId) {
        trackEvent(key, label, eventId);
    }

    public static void trackEventWithLabel(String key, String label, String eventId) {
        trackEvent(key, label, eventId);
    }

    public static void trackEventWithAttribute(String key, String label, String eventId) {
        trackEvent(key, label, eventId);
    }

    /**
     * A search result clicked: whether the search came from messages, from favourites, and the
     * result's position.
     */
    public static void trackSuccessClick(String event, boolean fromMessage, boolean fromCollection, int position) {
        Map<String, String> params = new HashMap<>();
        params.put("fromMessage", String.valueOf(fromMessage));
        params.put("fromCollection", String.valueOf(fromCollection));
        params.put("position", String.valueOf(position));
        traceEventWithParams(event, params);
    }

    public static void traceSearchClick(String event, boolean fromMessage, boolean fromCollection, int position) {
        trackSuccessClick(event, fromMessage, fromCollection, position);
    }

    public static void trackSearchClick(String event, boolean first, boolean last, int position) {
        Map<String, String> params = new HashMap<>();
        params.put("first", String.valueOf(first));
        params.put("last", String.valueOf(last));
        params.put("position", String.valueOf(position));
        traceEventWithParams(event, params);
    }

    public static void traceSearch(String event, boolean loadMore, boolean refresh) {
        Map<String, String> params = new HashMap<>();
        params.put("loadMore", String.valueOf(loadMore));
        params.put("refresh", String.valueOf(refresh));
        traceEventWithParams(event, params);
    }

    public static void trackTabSelected(String tab, boolean fromMessage, boolean fromColleague) {
        Map<String, String> params = new HashMap<>();
        params.put("tab", tab);
        params.put("fromMessage", String.valueOf(fromMessage));
        params.put("fromColleague", String.valueOf(fromColleague));
        traceEventWithParams("search_tab_click", params);
    }

    public static void trackCancelClick(String from) {
        traceEvent("search_cancel_click", from);
    }

    public static void trackMoreClick(String searchType) {
        traceEvent("search_more_click", searchType);
    }

    public static void logClick(String label) {
        traceEvent("login_dialog_click", label);
    }

    public static void traceClick(String label) {
        traceEvent("login_click", label);
    }

    public static void trackEventLabel(String label) {
        traceEvent("phone_verify_click", label);
    }

    public static void trackLabel(String label) {
        traceEvent("company_search", label);
    }

    public static void trackExitDialogChoice(String choice) {
        traceEvent("company_exit_dialog", choice);
    }

    public static void trackJoinCompany(Object source) {
        traceEvent("company_join", source);
    }

    public static void trackRejoin(Object source) {
        traceEvent("company_rejoin", source);
    }

    public static void trackCancelJoin(Object source) {
        traceEvent("company_join_cancel", source);
    }

    public static void trackOpenMyCompany(Object source) {
        traceEvent("company_mine_open", source);
    }

    public static void trackCreateEntry(Object source) {
        traceEvent("company_create_open", source);
    }

    public static void traceSourceEvent(Object source) {
        traceEvent("company_create_open", source);
    }

    public static void trackAdClick(Object source, Object adKey) {
        traceLabel("ad_click_" + source, "key", adKey);
    }

    public static void recordAdShown(Object source, Object adKey) {
        traceLabel("ad_show_" + source, "key", adKey);
    }

    public static void onHomeCreate() {
        traceEvent("home_open");
    }

    public static void reportRobotCreate(Object type) {
        traceEvent("group_robot_create", type);
    }

    public static void trackRobotCreated(Object bizType) {
        traceEvent("group_robot_create", bizType);
    }

    public static void trackLocationFailure(Object sdkType, Object failCode) {
        Map<String, String> params = new HashMap<>();
        params.put("sdkType", String.valueOf(sdkType));
        params.put("failCode", String.valueOf(failCode));
        traceEventWithParams("location_fail", params);
    }

    public static void trackLocationError(Object type) {
        traceEvent("location_error", type);
    }

    public static void trackLocationStop(Object type) {
        traceEvent("location_stop", type);
    }

    public static void trackTipShown() {
        traceEvent("sign_tip_show");
    }

    public static void trackWifiTipShown() {
        traceEvent("sign_wifi_tip_show");
    }

    public static void trackWifiListTipShown() {
        traceEvent("sign_wifi_list_tip_show");
    }

    public static void trackWifiListTipClicked() {
        traceEvent("sign_wifi_list_tip_click");
    }

    public static void trackConnectWifiClicked() {
        traceEvent("sign_connect_wifi_click");
    }

    public static void trackRemindConfirm() {
        traceEvent("sign_remind_confirm");
    }

    public static void trackCommonTeamRemindShown() {
        traceEvent("sign_team_remind_show");
    }

    public static void trackCommonTeamRemindCancel() {
        traceEvent("sign_team_remind_cancel");
    }

    public static void trackTakePhoto() {
        traceEvent("sign_take_photo");
    }

    public static void trackCameraTap() {
        traceEvent("sign_camera_click");
    }

    public static void trackSignClick() {
        traceEvent("sign_click");
    }

    public static void trackStatisticsClick() {
        traceEvent("sign_statistics_click");
    }

    public static void trackRelocationClick() {
        traceEvent("sign_relocation_click");
    }

    public static void trackSettingClick() {
        traceEvent("sign_setting_click");
    }

    public static void trackSelectLocation() {
        traceEvent("sign_select_location");
    }

    public static void trackCompanyRangeTipShown() {
        traceEvent("sign_company_range_tip_show");
    }

    public static void trackLocationConfirm() {
        traceEvent("sign_location_confirm");
    }

    public static void trackLocationCapture() {
        traceEvent("sign_location_capture");
    }

    public static void trackLocationSearch() {
        traceEvent("sign_location_search");
    }

    public static void trackSearchLocationClick() {
        traceEvent("chat_location_search_click");
    }

    public static void trackLocationSent() {
        traceEvent("chat_location_send");
    }
}
