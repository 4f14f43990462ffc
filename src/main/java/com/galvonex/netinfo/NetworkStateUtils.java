/*
 * Classifies the active connection from ConnectivityManager's NetworkInfo. isWifi checks its type,
 * and the 2G, 3G and 4G checks share mobileSubtype, which returns the mobile subtype or
 * NETWORK_TYPE_UNKNOWN. Nothing is cached, so each call reads the current state through the given
 * context.
 */
package com.galvonex.netinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The kind of the active connection: Wi-Fi, or a mobile network of the 2G, 3G or 4G generation.
 * Each check is false while there is no connection.
 */
public final class NetworkStateUtils {

    private NetworkStateUtils() {
    }

    /**
     * Returns the network only while it is connected, so a network that is still connecting counts
     * as none; a missing service also gives null.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static int mobileSubtype(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Wi-Fi or no connection yields NETWORK_TYPE_UNKNOWN, which no case below lists, so all
        // three generation checks return false.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        return info.getSubtype();
    }

    public static boolean is2G(Context context) {
        switch (mobileSubtype(context)) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }

    public static boolean is3G(Context context) {
        switch (mobileSubtype(context)) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            default:
                return false;
        }
    }

    public static boolean is4G(Context context) {
        // Only LTE counts here; any subtype not listed in these three checks makes all of them
        // false.
        return mobileSubtype(context) == TelephonyManager.NETWORK_TYPE_LTE;
    }
}
