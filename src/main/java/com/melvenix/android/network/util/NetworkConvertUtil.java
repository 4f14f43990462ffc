/*
 * Reports the kind of the active connection as a short label by asking ConnectivityManager for the
 * active NetworkInfo. A missing context, a missing service, no active network or one that is not
 * connected gives "none", and Wi-Fi gives "wifi". A cellular link is narrowed to its generation by
 * ofSubtype.
 */
package com.melvenix.android.network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The kind of network the phone uses now, as reports send it: "wifi", "2g", "3g", "4g", "5g",
 * "mobile" (cellular of unknown generation) or "none".
 */
public final class NetworkConvertUtil {
    private NetworkConvertUtil() {
    }

    /**
     * NetworkInfo and getActiveNetworkInfo are deprecated platform APIs, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        if (context == null) {
            return "none";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any connected type other than Wi-Fi and cellular, such as Ethernet, is reported as
        // "mobile" too.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        return ofSubtype(info.getSubtype());
    }

    /**
     * Maps a TelephonyManager subtype to a generation, e.g. NETWORK_TYPE_HSPAP gives "3g" and
     * NETWORK_TYPE_LTE gives "4g"; any subtype not listed, including NETWORK_TYPE_UNKNOWN, falls
     * to "mobile".
     */
    static String ofSubtype(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }
}
