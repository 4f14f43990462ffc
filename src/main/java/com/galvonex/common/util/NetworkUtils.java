/*
 * Reads connection state from the application context's ConnectivityManager and WifiManager, and
 * finds the device's own address by walking the network interfaces. Each call queries the system
 * afresh; nothing is cached.
 */
package com.galvonex.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.galvonex.app.context.AppContextHolder;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Connectivity of the device, read through the application context.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) AppContextHolder.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active default network, which every caller treats as not
        // connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        // True only when Wi-Fi is the active network. If mobile data is active, this is false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiEnabled() {
        WifiManager wifi = (WifiManager) AppContextHolder.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // This reports whether the Wi-Fi radio is on, not whether it is connected.
        return wifi != null && wifi.isWifiEnabled();
    }

    /**
     * The first non-loopback address of the device, IPv4 or IPv6; "" if there is none.
     */
    public static String getIpAddress(boolean useIPv4) {
        try {
            // If getNetworkInterfaces returns null, Collections.list throws NullPointerException,
            // which is caught below and yields "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // useIPv4 false accepts any address that is not IPv4, meaning IPv6. The first
                    // match in enumeration order wins.
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        String host = address.getHostAddress();
                        int scope = host.indexOf('%');
                        // IPv6 addresses can carry a scope suffix: "fe80::1%wlan0" becomes
                        // "fe80::1".
                        return scope < 0 ? host : host.substring(0, scope);
                    }
                }
            }
        } catch (SocketException | NullPointerException ignored) {
        }
        return "";
    }
}
