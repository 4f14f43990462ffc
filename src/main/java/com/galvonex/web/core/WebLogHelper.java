/*
 * Sends web-layer log messages to the logger, optionally appending the current network type. It
 * uses Logger.f when WebManager's log switch is on and Logger.d otherwise.
 */
package com.galvonex.web.core;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.log.Logger;

public class WebLogHelper {

    public static void logMessage(String message, boolean withNetworkType) {
        if (withNetworkType) {
            // A nested ternary gives "not network" without connectivity, otherwise "wifi" or
            // "mobile".
            String status = ResourceUtils.NetworkUtils.isNetworkAvailable() ? ResourceUtils.NetworkUtils.isWifi() ? "wifi" : "mobile" : "not network";
            message += " ,network=" + status;
        }

        if (WebManager.getInstance().isLogEnabled()) {
            Logger.f("WebLogHelper", message);
        } else {
            Logger.d("WebLogHelper", message);
        }
    }

    public static void log(String message) {
        logMessage(message, false);
    }
}
