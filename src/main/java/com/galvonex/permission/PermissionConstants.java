/*
 * Android permission names requested together: location as fine plus coarse, storage as read plus
 * write.
 */
package com.galvonex.permission;

import android.Manifest;

public final class PermissionConstants {
    public static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The same array object as LOCATION, not a copy.
     */
    public static final String[] LOCATION_PERMISSIONS = LOCATION;
    public static final String[] STORAGE_PERMISSIONS = STORAGE;

    private PermissionConstants() {
    }
}
