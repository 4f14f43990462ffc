/*
 * Static helpers for the check-in flow: two methods fetch the attendance configuration from the
 * server, and three predicates decide whether the device is at a configured GPS spot or on a
 * configured Wi-Fi network. Each fetch builds a request whose callback parses a JSON reply marked
 * "success" into DASignConfigNetWrapBean with Gson and hands it to the caller's ConfigCallback.
 * Any other reply, a parse exception or a network error goes to onConfigFailed instead. Both
 * fetches are queued on NetworkManager, so their results arrive later through the callback. GPS
 * matching is left to CheckinDataUtils.findGpsSetIndex, and Wi-Fi matching compares BSSIDs.
 */
package com.galvonex.checkin.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.checkin.data.DASignConfigNetWrapBean;
import com.galvonex.checkin.data.DAttAidPosition;
import com.galvonex.checkin.data.DGpsAttendSetsBean;
import com.galvonex.checkin.data.DWifiAttendSetsBean;
import com.galvonex.checkin.request.DAttendCfgForceRequest;
import com.galvonex.checkin.request.DAttendCfgVersionRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CheckinHelper2 {

    /**
     * Receives the outcome of either fetch; a null callback is allowed and is skipped at every
     * call site.
     */
    public interface ConfigCallback {

        void onConfigLoaded(DASignConfigNetWrapBean config);

        /**
         * errorCode is -1 when there is no server reply to read a code from (offline, or a null
         * reply), and errorMessage is then null.
         */
        void onConfigFailed(int errorCode, String errorMessage);
    }

    /**
     * Checks connectivity before building anything: when offline it reports -1 with a null message
     * at once, on the calling thread, and sends no request.
     */
    public static void fetchForceConfig(String weekCode, String eid, final ConfigCallback callback) {
        if (!CheckinDataUtils.isNetworkConnected()) {
            if (callback != null) {
                callback.onConfigFailed(-1, null);
            }
            return;
        }

        DAttendCfgForceRequest request = new DAttendCfgForceRequest(new Response.ResponseCallback<JSONObject>() {
            @Override
            protected void onSuccess(JSONObject json) {
                handleResponse(json);
            }

            @Override
            protected void onError(NetworkException ex) {
                if (callback != null) {
                    callback.onConfigFailed(ex.getErrorCode(), ex.getErrorMessage());
                }
            }

            // Success needs a non-null reply whose "success" value is true; optBoolean gives false
            // when the key is missing. A Gson exception is caught and printed, then handling falls
            // through to the failure path below.
            private void handleResponse(JSONObject json) {
                try {
                    if (json != null && json.optBoolean("success")) {
                        DASignConfigNetWrapBean config = GsonHolder.getDefaultGson().fromJson(json.toString(), DASignConfigNetWrapBean.class);
                        if (callback != null) {
                            callback.onConfigLoaded(config);
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // optInt and optString return 0 and an empty string for absent keys, so -1 and
                // null survive only for a null reply; for example, {"success":false} reports code
                // 0 with an empty message.
                int errorCode = -1;
                String errorMessage = null;
                if (json != null) {
                    errorCode = json.optInt("code");
                    errorMessage = json.optString("errorMessage");
                }

                if (callback != null) {
                    callback.onConfigFailed(errorCode, errorMessage);
                }
            }
        });

        request.setParams(weekCode, eid);
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * Parses and reports replies exactly like fetchForceConfig, but does no connectivity check
     * first, and it also sends statuary with the request.
     */
    public static void fetchConfigByVersion(String weekCode, String eid, String statuary, final ConfigCallback callback) {
        DAttendCfgVersionRequest request = new DAttendCfgVersionRequest(new Response.ResponseCallback<JSONObject>() {
            @Override
            protected void onSuccess(JSONObject json) {
                handleResponse(json);
            }

            @Override
            protected void onError(NetworkException ex) {
                if (callback != null) {
                    callback.onConfigFailed(ex.getErrorCode(), ex.getErrorMessage());
                }
            }

            private void handleResponse(JSONObject json) {
                try {
                    if (json != null && json.optBoolean("success")) {
                        DASignConfigNetWrapBean config = GsonHolder.getDefaultGson().fromJson(json.toString(), DASignConfigNetWrapBean.class);
                        if (callback != null) {
                            callback.onConfigLoaded(config);
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int errorCode = -1;
                String errorMessage = null;
                if (json != null) {
                    errorCode = json.optInt("code");
                    errorMessage = json.optString("errorMessage");
                }

                if (callback != null) {
                    callback.onConfigFailed(errorCode, errorMessage);
                }
            }
        });

        // Parameters are set before the request is enqueued, so the queued request already carries
        // them.
        request.setParams(weekCode, eid, statuary);
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * True only when some aid position has the id given in by and its own lat/lng fall inside one
     * of the GPS sets. An empty by or an empty aid list returns false without scanning.
     */
    public static boolean isInAttendAidPosition(List<DGpsAttendSetsBean> gpsAttendSets, List<DAttAidPosition> attAidPositions, String by) {
        if (TextUtils.isEmpty(by) || ResourceUtils.isEmpty(attAidPositions)) {
            return false;
        }
        for (DAttAidPosition aidPos : attAidPositions) {
            if (TextUtils.equals(aidPos.getPositionId(), by)
                    && CheckinDataUtils.findGpsSetIndex(aidPos.getLat(), aidPos.getLng(), gpsAttendSets) >= 0) {
                return true;
            }
        }
        return false;
    }

    public static String formatCurrentTime() {
        // Gives a 17-digit string: a four-digit year, then two-digit month, day, 24-hour hour,
        // minute and second, then a three-digit millisecond.
        return DateUtil.formatDate(new Date(System.currentTimeMillis()), "yyyyMMddHHmmssSSS");
    }

    public static boolean isInGpsRange(double latitude, double longitude, List<DGpsAttendSetsBean> gpsSets) {
        // Same range test that the aid check applies to each aid position, here applied to the
        // given coordinates.
        return CheckinDataUtils.findGpsSetIndex(latitude, longitude, gpsSets) >= 0;
    }

    /**
     * Returns false when the Wi-Fi service is missing or Wi-Fi is off, when no sets are given, or
     * when no current BSSID can be read. Only then does it compare the BSSID against each set.
     */
    public static boolean isOnAttendWifi(List<DWifiAttendSetsBean> wifiSets) {
        WifiManager wifiManager = (WifiManager) MelvenixApplication.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            if (wifiSets == null || wifiSets.size() <= 0)
                return false;
            final String bssid = CheckinDataUtils.getCurrentBssid();
            if (TextUtils.isEmpty(bssid)) {
                return false;
            }
            for (DWifiAttendSetsBean wifiSet2 : wifiSets) {
                // The comparison ignores case, so "AA:BB" matches "aa:bb". It is called on the
                // known non-empty current BSSID, so a set whose BSSID is null just fails to match.
                if (bssid.equalsIgnoreCase(wifiSet2.getBssid())) {
                    return true;
                }
            }
        }
        return false;
    }
}
