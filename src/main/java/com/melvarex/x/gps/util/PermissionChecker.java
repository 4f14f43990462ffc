/*
 * Checks runtime permissions through ContextCompat, stopping at the first one not granted.
 */
package com.melvarex.x.gps.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Runtime permission check of the collectors.
 */
public final class PermissionChecker {
    private PermissionChecker() {
    }

    /**
     * True when every permission is granted.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // An empty array skips the loop and returns true; a null array throws
        // NullPointerException.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
